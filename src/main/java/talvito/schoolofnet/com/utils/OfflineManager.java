/*
 * Keeps offline data for videos, courses and pontos in the default Realm through one shared
 * instance. Every method opens its own Realm and closes it before returning. Each write runs
 * inside a transaction that is begun and committed in the same method. Reads such as videoWith,
 * getAllCourses, getAllPontos and setDownloadStatus copy results out with copyFromRealm, so
 * callers get objects they can still read after the close. A video's download status decides
 * whether it is kept, updated or deleted, and courses reach their videos through their content
 * lists.
 */
package talvito.schoolofnet.com.utils;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.DownloadStatus;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.models.Video;

public class OfflineManager {

    private OfflineManager() {
    }

    /**
     * Created eagerly; the private constructor keeps other code from creating more instances.
     */
    public static OfflineManager instance = new OfflineManager();

    /**
     * Stores the video and links it to its course inside one transaction.
     */
    public void appendVideo(Video video, Course course) {

        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // The video row is copied before the course lookup, whichever branch follows, unless a
        // video with the same id is already stored.
        if (realm.where(Video.class).equalTo("id", video.id).findFirst() == null)
            realm.copyToRealm(video);


        RealmResults<Course> realmResults = realm.where(Course.class).equalTo("id", course.id).findAll();

        // When the course is already stored, the video is added to its list only if no listed
        // video has the same id, so calling this twice for one video leaves one entry.
        if (realmResults.size() >= 1) {
            boolean videoExistente = false;
            Course courseOriginal = realmResults.first();
            for (Video storedVideo : courseOriginal.courseContent.videos) {
                if (storedVideo.id.equals(video.id)) {
                    videoExistente = true;
                    break;
                }
            }
            if (!videoExistente) {
                courseOriginal.courseContent.videos.add(video);
            }

        } else {
            // The course is copied only when no course with this id is stored yet, with only this
            // video in its list.
            Course stored = realm.copyToRealm(course);
            stored.courseContent.videos.clear();
            stored.courseContent.videos.add(video);
            Log.d("Course", "Copied " + course.name);
        }

        realm.commitTransaction();
        realm.close();

    }

    /**
     * Fills in each given video's status from what is stored: every video first gets AVAILABLE,
     * then the status of a stored video with the same id replaces it. For example, given ids a and
     * b with only b stored as DOWNLOADED, a ends AVAILABLE and b DOWNLOADED. The given list is
     * changed in place and nothing is written to the Realm.
     */
    public void setDownloadStatus(RealmList<Video> videos) {

        List<String> ids = new ArrayList<>();
        for (Video video : videos) {
            ids.add(video.id);
        }

        // Passing an empty array makes toArray allocate a String array of the list's exact size.
        String[] idArray = new String[]{};
        idArray = ids.toArray(idArray);

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Video> items = realm.where(Video.class).in("id", idArray).findAll();

        // Copied out before the close so the loop below can still read the stored statuses.
        List<Video> list = realm.copyFromRealm(items);
        realm.close();

        for (Video video : videos) {
            video.setDownloadStatus(DownloadStatus.AVAILABLE);
            for (Video item : list) {
                if (item.id.equals(video.id)) {
                    video.setDownloadStatus(item.getDownloadStatus());
                    break;
                }
            }
        }

    }

    /**
     * Mirrors one video's status into the Realm: AVAILABLE deletes it, a stored video takes the
     * new status and progress, and an unstored video is copied in only when DOWNLOADED.
     */
    public void updateDownloadStatus(Video video) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        if (video.getDownloadStatus() == DownloadStatus.AVAILABLE) {

            // AVAILABLE means the video is not stored, so its stored rows, the one in its course's
            // list too, are deleted rather than updated; the early commit and close keep the
            // transaction from staying open on this path.
            realm.where(Video.class).equalTo("id", video.id).findAll().deleteAllFromRealm();

            realm.commitTransaction();
            realm.close();

            return;
        }

        // null when the video is not stored yet
        Video realmVideo = realm.where(Video.class).equalTo("id", video.id).findFirst();

        // Any other status on a video that is not stored writes nothing.
        if (realmVideo != null) {
            realmVideo.setDownloadStatus(video.getDownloadStatus());
            realmVideo.downloadProgress = video.downloadProgress;
        } else if (video.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            realm.copyToRealm(video);
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deletes every stored video whose status is neither DOWNLOADED nor AVAILABLE, so only videos
     * in those two states remain.
     */
    public void removeIncomplete() {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        RealmResults<Video> realmResults = realm.where(Video.class).findAll();

        List<String> idsIncompletos = new ArrayList<>();

        // Ids are collected first and then deleted with a single query.
        for (Video video : realmResults) {
            if (video.getDownloadStatus() != DownloadStatus.DOWNLOADED && video.getDownloadStatus() != DownloadStatus.AVAILABLE) {
                idsIncompletos.add(video.id);
            }
        }
        String[] idArray = new String[]{};
        idArray = idsIncompletos.toArray(idArray);
        realm.where(Video.class).in("id", idArray).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Unlike the course overload, this copies the video without checking for an existing id, and
     * it copies the ponto only when pontoWith finds none with that id.
     */
    public void appendVideo(Video video, Ponto ponto) {

        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        realm.copyToRealm(video);


        Ponto pontoRealm = pontoWith(ponto.id);
        if (pontoRealm == null) {
            realm.copyToRealm(ponto);
            Log.d("Ponto", "Copied " + ponto.name);
        }

        realm.commitTransaction();
        realm.close();

    }

    public Video videoWith(String videoId) {
        Realm realm = Realm.getDefaultInstance();
        // Copied out before close, because managed objects cannot be read once the Realm is closed.
        List<Video> videos = realm.copyFromRealm(realm.where(Video.class)
                .equalTo("id", videoId)
                .findAll());
        realm.close();
        // get(0) throws when no video has this id rather than returning null.
        return videos.get(0);
    }

    /**
     * Returns the first course with this id, or null when none matches.
     */
    private Course courseWith(String courseId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Course> courses = realm.where(Course.class)
                .equalTo("id", courseId)
                .findAll();
        realm.close();
        if (courses.size() > 0) {
            return courses.first();
        }
        //todo tratar o nil
        return null;
    }

    /**
     * Returns the first ponto with this id, or null when none matches; appendVideo uses the null
     * to decide whether to copy the ponto.
     */
    public Ponto pontoWith(String pontoId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Ponto> pontos = realm.where(Ponto.class)
                .equalTo("id", pontoId)
                .findAll();
        realm.close();
        if (pontos.size() > 0) {
            return pontos.first();
        }
        //todo tratar o nil
        return null;
    }

    /**
     * Returns detached copies of the stored courses after deleting every course whose video list
     * is empty, so this read also changes the Realm. For example, three stored courses where one
     * has an empty list returns two courses and leaves two stored.
     */
    public RealmList<Course> getAllCourses() {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<Course> realmCourses = realm.where(Course.class).findAll();

        RealmList<Course> courses = new RealmList<>();
        courses.addAll(realm.copyFromRealm(realmCourses));

        realm.beginTransaction();

        // Iterates the unmanaged copies taken before the transaction, so the deletions do not
        // change the collection being looped over.
        for (Course course : courses) {
            if (course.courseContent.videos.size() < 1) {
                realm.where(Course.class).equalTo("id", course.id).findAll().deleteAllFromRealm();
            }
        }

        // Rebuilt from a fresh query so the deleted courses are left out of the result.
        courses.clear();
        realmCourses = realm.where(Course.class).findAll();
        courses.addAll(realm.copyFromRealm(realmCourses));

        realm.commitTransaction();
        realm.close();

        return courses;
    }

    public RealmList<Ponto> getAllPontos() {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<Ponto> realmResults = realm.where(Ponto.class).findAll();

        RealmList<Ponto> pontos = new RealmList<>();
        pontos.addAll(realm.copyFromRealm(realmResults));

        realm.close();

        return pontos;
    }

    /**
     * Deletes only the first ponto with this id, while removeCourse and removeVideo delete every
     * match.
     */
    public void removePonto(Ponto ponto) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        realm.where(Ponto.class).equalTo("id", ponto.id).findAll().deleteFirstFromRealm();

        realm.commitTransaction();
        realm.close();

    }

    public void removeCourse(Course course) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        realm.where(Course.class).equalTo("id", course.id).findAll().deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();

    }

    /**
     * Deleting the video row also drops it from any course list that links it.
     */
    public void removeVideo(Video video) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        realm.where(Video.class).equalTo("id", video.id).findAll().deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();

    }

}
