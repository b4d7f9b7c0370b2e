/*
 * Runs TopicSubscriber's Firebase topic handling under Robolectric, with a FirebaseMessaging whose
 * topics subscriber keeps the subscribed set in memory and rejects names that fail its pattern.
 * Each check looks in three places: the live topic set, and the SUBSCRIBED_FIREBASE_SLUGS and
 * FIREBASE_SLUGS lists that the as_urdueducation preferences store as JSON. A topic name is the
 * app prefix plus an app category, a course slug, a slug with its room id, or a non-paid type.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.appx.core.model.CourseModel;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TopicSubscriptionTest {
    /**
     * Both use the same application, so the preferences read here are the ones the subscriber
     * writes.
     */
    private final TopicSubscriber subscriber = new TopicSubscriber(RuntimeEnvironment.getApplication());
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("as_urdueducation", 0);

    // Tasks chained without an executor run on the main looper.
    private static Set<String> topics() {
        shadowOf(Looper.getMainLooper()).idle();
        // There is one FirebaseMessaging instance per process, so topics persist from call to call
        // within a test.
        return FirebaseMessaging.getInstance().topicsSubscriberTask.getResult().topics;
    }

    private static CourseModel course(String id, String slug) {
        CourseModel course = new CourseModel();
        course.id = id;
        course.courseSlug = slug;
        return course;
    }

    private void assertSubscribed(String topic, boolean subscribed) {
        assertEquals(topic, subscribed, topics().contains(topic));
        // Matching the quoted slug stops a prefix from counting, so ...-maths is not found inside
        // ...-maths-room_1.
        assertEquals(topic, subscribed, prefs.getString("SUBSCRIBED_FIREBASE_SLUGS", "").contains('"' + topic + '"'));
        assertEquals(topic, subscribed, prefs.getString("FIREBASE_SLUGS", "").contains('"' + topic + '"'));
    }

    @Test
    public void appCategoriesDropTheOnesNoLongerGiven() {
        // Categories come as a comma-separated list, and each id becomes an -appcategory-<id>
        // topic; the later list "5" unsubscribes 3, which it no longer contains.
        subscriber.subscribeAppCategory("3,5");
        assertSubscribed("com.crintr.wqunet-appcategory-3", true);
        assertSubscribed("com.crintr.wqunet-appcategory-5", true);

        subscriber.subscribeAppCategory("5");
        assertSubscribed("com.crintr.wqunet-appcategory-3", false);
        assertSubscribed("com.crintr.wqunet-appcategory-5", true);
    }

    @Test
    public void courseTopicsFollowTheCourseList() {
        List<CourseModel> courses = Arrays.asList(course("1", "maths"), course("2", "urdu"));
        // Each course gives two topics: its slug, and its slug plus -room_ and its id.
        subscriber.updateCourseSubscriptions("COURSES", courses);
        assertSubscribed("com.crintr.wqunet-maths", true);
        assertSubscribed("com.crintr.wqunet-maths-room_1", true);
        assertSubscribed("com.crintr.wqunet-urdu-room_2", true);

        // Dropping maths from the list unsubscribes both of its topics, while urdu's stay.
        subscriber.updateCourseSubscriptions("COURSES", courses.subList(1, 2));
        assertSubscribed("com.crintr.wqunet-maths", false);
        assertSubscribed("com.crintr.wqunet-maths-room_1", false);
        assertSubscribed("com.crintr.wqunet-urdu", true);
        assertSubscribed("com.crintr.wqunet-urdu-room_2", true);

        // An empty list unsubscribes everything the previous list had.
        subscriber.updateCourseSubscriptions("COURSES", Collections.emptyList());
        assertSubscribed("com.crintr.wqunet-urdu", false);
        assertSubscribed("com.crintr.wqunet-urdu-room_2", false);
    }

    @Test
    public void nonPaidItemsByType() {
        // COURSE maps to np-course-all and TEST_SERIES to np-test-series-all.
        subscriber.subscribeNonPaidItem("COURSE");
        subscriber.subscribeNonPaidItem("TEST_SERIES");
        assertSubscribed("com.crintr.wqunet-np-course-all", true);
        assertSubscribed("com.crintr.wqunet-np-test-series-all", true);

        // Any other type neither subscribes nor unsubscribes anything.
        String saved = prefs.getString("SUBSCRIBED_FIREBASE_SLUGS", "");
        subscriber.subscribeNonPaidItem("VIDEO");
        subscriber.unsubscribeNonPaidItem("VIDEO");
        assertEquals(saved, prefs.getString("SUBSCRIBED_FIREBASE_SLUGS", ""));

        subscriber.unsubscribeNonPaidItem("COURSE");
        subscriber.unsubscribeNonPaidItem("TEST_SERIES");
        assertSubscribed("com.crintr.wqunet-np-course-all", false);
        assertSubscribed("com.crintr.wqunet-np-test-series-all", false);
    }

    @Test
    public void rejectedTopicIsLogged() {
        // The space makes the topic fail the subscriber's name pattern, so the task fails and is
        // logged at error level with the topic and the exception.
        subscriber.updateCourseSubscriptions("COURSES", Collections.singletonList(course("7", "bad slug")));
        assertFalse(topics().contains("com.crintr.wqunet-bad slug"));

        // findFirst takes the first error logged during this test, which must be the one for this
        // topic.
        ShadowLog.LogItem failure = ShadowLog.getLogs().stream().filter(item -> item.type == Log.ERROR).findFirst().get();
        assertTrue(failure.msg.contains("com.crintr.wqunet-bad slug"));
        assertTrue(failure.throwable instanceof IllegalArgumentException);
    }
}
