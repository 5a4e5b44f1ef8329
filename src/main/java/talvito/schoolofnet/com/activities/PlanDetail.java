/*
 * Shows one study plan: onCreate reads the plan from the intent as JSON, fills the title and icon,
 * then requests study_plans/{id} and fills the list from the items in the reply. Tapping a row
 * opens CourseDetail with that row's course. The list's adapter exists only after the reply is
 * handled, so the touch listener reads the adapter field at tap time rather than at setup.
 */
package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.PlanosDetailAdapter;
import talvito.schoolofnet.com.models.StudyPlan;
import talvito.schoolofnet.com.models.StudyPlanItem;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class PlanDetail extends AppCompatActivity {

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.planProgressBar)
    CircularProgressBar progressBar;

    @BindView(R.id.planImage)
    RoundedImageView planImage;

    /**
     * The plan shown, read in onCreate from the "plan" extra that the caller puts in the intent.
     */
    public static StudyPlan plan;

    StudyPlanItem.StudyPlanItemResponse serverResponse;
    ArrayList<StudyPlanItem> records;

    PlanosDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        ButterKnife.bind(this);

        // The caller must pass a "plan" extra holding a StudyPlan as JSON; plan.name and
        // plan.image_url are read right after, so the object and its image_url must be non-null.
        plan = new Gson().fromJson(getIntent().getStringExtra("plan"), StudyPlan.class);
        title.setText(plan.name);
        // The base comes from the assets.url system property or a built-in default; every "icon-"
        // in image_url is removed, so "icon-html5" becomes icons/white/html5.png under that base.
        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + plan.image_url.replace("icon-", "") + ".png";

        // The html5 drawable shows until the download finishes.
        Picasso.with(this)
                .load(Uri.parse(url))
                .placeholder(R.drawable.html5)
                .into(planImage);

        // Utilities.colorFor turns the plan's background_color into the int color set behind the
        // icon.
        planImage.setBackgroundColor(Utilities.colorFor(plan.background_color));

        list.setLayoutManager(new LinearLayoutManager(this));

        // The plan id forms the request path; only the JSON object callback is overridden.
        Network.request("study_plans/" + plan.id, null, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject response) {
                serverResponse = new StudyPlanItem.StudyPlanItemResponse(response);
                records = serverResponse.data;
                Log.d("records", " " + records.size());

                // A new adapter is built for each reply and replaces any earlier one.
                adapter = new PlanosDetailAdapter(PlanDetail.this, records);
                list.setAdapter(adapter);
            }

        });
        // A tap before the response arrives would hit adapter while it is still null.
        list.addOnItemTouchListener(new RecyclerTouchListener(PlanDetail.this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(PlanDetail.this, CourseDetail.class);
                // The tapped row's course goes to CourseDetail as JSON; the position indexes the
                // adapter's list, which holds only the items with a course.
                intent.putExtra("course", new Gson().toJson(adapter.records.get(position).course));
                PlanDetail.this.startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
}
