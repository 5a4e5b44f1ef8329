/*
 * Fragment showing a course's summary: video count, minutes, category, description, the first
 * tutor's name, biography and Gravatar picture, and a list of required courses. Content may arrive
 * before or after the view exists. setContent always stores it but fills the views only when
 * videoCount is bound and content is non-null, and onCreateView replays the stored value. Tapping
 * a requirement opens another CourseDetail activity with that course serialized to JSON. onAttach
 * keeps the host only when it is a CourseDetail, and onDetach clears the touch listener, adapter
 * and host reference.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import fr.tkeunebr.gravatar.Gravatar;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.CourseDetail;
import talvito.schoolofnet.com.adapters.RequirementsAdapter;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.CourseContent;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;

public class CourseDetails extends Fragment {

  @BindView(R.id.count)
  TextView videoCount;
  @BindView(R.id.minutes)
  TextView duration;
  @BindView(R.id.category)
  TextView category;
  @BindView(R.id.description)
  TextView desc;

  @BindView(R.id.tutorName)
  TextView tutorName;
  @BindView(R.id.tutorDesc)
  TextView tutorDesc;
  @BindView(R.id.tutorImage)
  ImageView tutorImage;
  @BindView(R.id.norequired)
  TextView norequired;

  CourseContent content;
  RequirementsAdapter requirementsAdapter;
  RecyclerView requirements;
  /**
   * Non-null only while attached to a CourseDetail host; used as the context for the layout
   * manager and adapter.
   */
  CourseDetail activity;

  public static CourseDetails newInstance() {
    return new CourseDetails();
  }

  public CourseDetails() {
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_course_details, container, false);
    requirements = (RecyclerView) view.findViewById(R.id.list);
      requirements.setLayoutManager(new LinearLayoutManager(activity));
      requirements.addItemDecoration(new DividerItemDecoration(requirements.getContext(),
            DividerItemDecoration.VERTICAL));
      requirements.addOnItemTouchListener(touchListener);
    // These manual lookups assign the same fields that ButterKnife.bind sets again just below.
    videoCount = (TextView) view.findViewById(R.id.count);
    duration = (TextView) view.findViewById(R.id.minutes);
    category = (TextView) view.findViewById(R.id.category);
    desc = (TextView) view.findViewById(R.id.description);
    tutorImage = (ImageView) view.findViewById(R.id.tutorImage);
    tutorName = (TextView) view.findViewById(R.id.tutorName);
    tutorDesc = (TextView) view.findViewById(R.id.tutorDesc);
    ButterKnife.bind(this, view);
    // Applies content handed over through setContent before this view existed.
    setContent(content);
    return view;
  }

  public void setContent(final CourseContent content) {
    this.content = content;
    // videoCount doubles as the check that the view has been created; before that, only the
    // content is stored.
    if (this.videoCount != null && this.content != null) {
      videoCount.setText(this.content.videos.size() + " vídeos");
      duration.setText(this.content.minutes + " minutos");
      category.setText("Categoria : " + this.content.category.name);
      desc.setText(this.content.desc);

      // Assumes at least one tutor; only the tutor at index 0 is shown.
      tutorName.setText(this.content.tutors.get(0).first_name + " " + this.content.tutors.get(0).last_name);
      tutorDesc.setText(this.content.tutors.get(0).biography.biography);

      requirementsAdapter = new RequirementsAdapter(activity, this.content.requirements);
      requirements.setAdapter(requirementsAdapter);
      // An empty requirement list hides the RecyclerView and shows the norequired text: size 0
      // shows norequired, and size 2 shows the list.
      if (this.content.requirements.size() < 1) {
        norequired.setVisibility(View.VISIBLE);
        requirements.setVisibility(View.GONE);
      } else {
        norequired.setVisibility(View.GONE);
        requirements.setVisibility(View.VISIBLE);
      }

      // The avatar URL comes from the first tutor's email at size 2048; force404 asks Gravatar to
      // answer 404 instead of a default image for unknown emails.
      String avatar = Gravatar.init().with(this.content.tutors.get(0).email).force404().size(2048).build();
      Picasso.with(getContext()).load(avatar).transform(new CropCircleTransformation()).placeholder(R.drawable.planos_green).into(tutorImage);

    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    if (context instanceof CourseDetail) {
      activity = (CourseDetail) context;
    }
  }

  @Override
  public void onDetach() {

    // Removing the listener and adapter lets the RecyclerView drop its references back to this
    // fragment and its host.
    requirements.removeOnItemTouchListener(touchListener);
    requirements.setAdapter(null);
    touchListener = null;
    activity = null;
    super.onDetach();
  }

  RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(), requirements, new RecyclerTouchListener.ClickListener() {
    @Override
    public void onClick(final View view, final int position) {
      // The tap position indexes content.requirements, the same list the adapter was built from.
      Course selectedClass = content.requirements.get(position);
      if (selectedClass != null) {
        Intent intent = new Intent(getActivity(), CourseDetail.class);
        // The course travels as a Gson JSON string under the "course" extra.
        intent.putExtra("course", new Gson().toJson(selectedClass));
        getActivity().startActivity(intent);
      }
    }

    @Override
    public void onLongClick(final View view, final int position) {

    }
  });
}
