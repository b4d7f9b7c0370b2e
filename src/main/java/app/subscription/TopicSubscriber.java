/*
 * Bundles several unrelated jobs on three untyped fields, whose roles are set by the constructor
 * used. The jobs are a keyed message digest built from inner and outer pads, a transcoder that
 * routes drawables to one of two delegate transcoders, an HTTP connection operator that resolves a
 * host and tries each address, and a manager of messaging topic subscriptions kept in shared
 * preferences. Each group of methods casts the fields to the types its own constructor stored, so
 * it relies on the instance having been built that way. The subscription methods keep two JSON
 * lists in preferences: every recorded topic, and the topics actually subscribed. Each public
 * subscribe or unsubscribe method reaches saveSubscriptions or unsubscribeTopics to keep those
 * lists in step.
 */
package app.subscription;

import address.HttpInetSocketAddress;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import args.Args;
import asserts.Asserts;
import bitmap.BitmapResource;

import com.appx.core.model.CourseModel;
import com.appx.core.utils.AppHelper;
import com.appx.core.utils.ListUtils;
import com.appx.core.utils.SharedPreferencesUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.TopicContinuation;
import com.google.gson.Gson;

import connparams.ConnectionParams;
import crypto.Digests;
import gif.GifDrawable;
import host.HttpHost;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import logging.Logger;
import options.Options;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ConnectTimeoutException;

import params.AbstractHttpParams;
import params.HttpParams;
import pool.BitmapPool;
import protocol.HttpContext;
import resource.Resource;
import scheme.Scheme;
import scheme.SchemeLayeredSocketFactory;
import scheme.SchemeRegistry;
import scheme.SchemeSocketFactory;
import transcode.ResourceTranscoder;
import types.StringListType;

public final class TopicSubscriber implements ResourceTranscoder {
    public static TopicSubscriber instance;
    /**
     * Holds the inner pad bytes, the commons-logging Log, a BitmapPool or the SharedPreferences,
     * depending on the constructor; the three-argument constructor stores whatever it is given.
     */
    public Object prefs;
    /**
     * Holds the outer pad bytes, the fallback SchemeRegistry, the transcoder for bitmap drawables
     * or the AppHelper instance, depending on the constructor.
     */
    public Object dataHolder;
    /**
     * Holds the MessageDigest, a DnsResolver, the transcoder for GIF drawables or the Gson Type
     * for a list of strings, depending on the constructor.
     */
    public Object typeToken;

    /**
     * Prepares an HMAC-style digest over a 64-byte block and leaves the digest primed with the
     * inner pad, so callers stream data through updateDigest and then call digest. A key of
     * exactly 64 bytes is used as is. A 20-byte key fills pad positions 0 to 19 with key bytes
     * XORed with the pad value, and positions 20 to 63 with the bare pad value.
     */
    public TopicSubscriber(byte[] keyBytes) {
        typeToken = Digests.newDigest();
        prefs = new byte[64];
        dataHolder = new byte[64];

        // If the key is longer than one block, hash it first
        if(keyBytes.length > 64) {
            // The hashed key must be no longer than 64 bytes, or the pad loop below runs past the
            // 64-byte arrays.
            MessageDigest md = (MessageDigest) this.typeToken;
            md.update(keyBytes);
            keyBytes = md.digest();
        }

        // Inner (0x36) and outer (0x5c) pads, zero-filled key up to the block size
        int i;
        for(i = 0; i < keyBytes.length; i ++) {
            ((byte[]) prefs)[i] = (byte) (keyBytes[i] ^ 0x36);
            ((byte[]) dataHolder)[i] = (byte) (keyBytes[i] ^ 0x5c);
        }
        for(; i < 64; i ++) {
            ((byte[]) prefs)[i] = 0x36;
            ((byte[]) dataHolder)[i] = 0x5c;
        }

        ((MessageDigest) typeToken).reset();
        ((MessageDigest) this.typeToken).update((byte[]) this.prefs);
    }

    /**
     * Sets up the connection operator role: a Log for debug output, the SchemeRegistry used when
     * the HttpContext carries none, and a DnsResolver.
     */
    public TopicSubscriber(SchemeRegistry registry)
    {
        this.prefs = LogFactory.getLog(TopicSubscriber.class);
        this.dataHolder = registry;
        this.typeToken = new DnsResolver();
    }

    public TopicSubscriber() {}

    /**
     * For transcode, prefs must be a BitmapPool and the other two must be ResourceTranscoders.
     */
    public TopicSubscriber(Object prefs, Object dataHolder, Object typeToken) {
        this.prefs = prefs;
        this.dataHolder = dataHolder;
        this.typeToken = typeToken;
    }

    /**
     * Sets up the subscription role: a private SharedPreferences file, the AppHelper singleton,
     * and the Type that Gson needs to read stored JSON back as a list of strings.
     */
    public TopicSubscriber(Context context) {
        prefs = context.getSharedPreferences("as_urdueducation", Context.MODE_PRIVATE);

        dataHolder = AppHelper.getInstance();

        typeToken = new StringListType().getType();
    }

    /**
     * Routes by the concrete drawable class. A BitmapDrawable's bitmap is wrapped in a
     * BitmapResource from the pool and handed to the dataHolder transcoder. A GifDrawable's
     * resource goes unchanged to the typeToken transcoder. Any other drawable yields null, so
     * callers must handle a null result.
     */
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        Drawable drawable = (Drawable) toTranscode.get();

        Resource result = null;
        if (drawable instanceof BitmapDrawable) {
            result = ((ResourceTranscoder) dataHolder).transcode(BitmapResource.obtain((BitmapPool) prefs, ((BitmapDrawable) drawable).getBitmap()), options);
        } else if (drawable instanceof GifDrawable) {
            result = ((ResourceTranscoder) typeToken).transcode(toTranscode, options);
        }

        return result;
    }

    /**
     * May be called any number of times between construction and digest.
     */
    public void updateDigest(byte[] buff) {
        ((MessageDigest) this.typeToken).update(buff);
    }

    /**
     * Completes the inner hash, then hashes the outer pad followed by that result, giving H(outer
     * pad + H(inner pad + message)). Each instance serves one message: afterwards the digest is
     * reset and no longer holds the inner pad.
     */
    public byte[] digest() {
        MessageDigest md = (MessageDigest) this.typeToken;
        // MessageDigest.digest() also resets the digest, which is why the outer-pad update below
        // starts a fresh hash.
        byte[] bytes = md.digest();
        md.update((byte[]) this.dataHolder);
        return md.digest(bytes);
    }

    public static void applySocketParams(Socket socket,HttpParams params) throws SocketException {
        Args.notNull(params,"HTTP parameters");

        boolean defaultTCPNoDelay = true;
        // TCP_NODELAY is on unless the parameters turn it off.
        socket.setTcpNoDelay(((AbstractHttpParams)params).getBooleanParameter("http.tcp.nodelay", defaultTCPNoDelay));

        int timeOut = ConnectionParams.getSoTimeout(params);
        socket.setSoTimeout(timeOut);

        final int defaultLinger = -1;
        // The default of -1 marks "not set"; in that case the socket's own linger setting is left
        // alone.
        int linger = ((AbstractHttpParams)params).getIntParameter(defaultLinger,"http.socket.linger");

        // A linger of 0 calls setSoLinger(false, 0), which disables linger; a linger of 5 calls
        // setSoLinger(true, 5).
        if (linger >= 0) {
            socket.setSoLinger(linger > 0, linger);
        }
    }

    /**
     * Opens a new connection, taking the SchemeRegistry from the context attribute or else from
     * the constructor. It resolves every address of the host name and tries them in order, with a
     * fresh socket each time. The first successful connect gets its socket options applied and is
     * bound to the connection. A ConnectException or ConnectTimeoutException moves on to the next
     * address and is rethrown only for the last one; other IOExceptions propagate at once.
     */
    public void connectSocket(ClientConnection representation,HttpHost serverInformation,InetAddress localHost,HttpContext con,HttpParams params) throws IOException {
        Args.notNull(representation,"Connection");
        Args.notNull(serverInformation,"Target host");
        Args.notNull(params,"HTTP parameters");

        Asserts.check("Connection must not be open", !representation.open);

        SchemeRegistry scheme = null;
        scheme = (SchemeRegistry) con.getAttribute("http.scheme-registry");

        if (scheme == null) {
            scheme = (SchemeRegistry) this.dataHolder;
        }

        String schemeName = serverInformation.schemeName;
        Scheme schemeEntry = scheme.getScheme(schemeName);

        SchemeSocketFactory socketFactory = schemeEntry.socketFactory;

        String hostName = serverInformation.hostName;
        InetAddress[] addresses = InetAddress.getAllByName(hostName);

        int port = serverInformation.port;
        // A port of zero or less means the host gave none, so e.g. -1 with a scheme whose default
        // is 443 becomes 443.
        if (port <= 0) {
            port = schemeEntry.defaultPort;
        }

        for (int i = 0; i < addresses.length; i++)
        {
            // Only a failure on the last address is rethrown
            boolean useSocket = i == addresses.length - 1;
            // The socket is recorded on the connection before connecting. If the connection was
            // already shut down, the socket is closed and the whole attempt aborts with
            // InterruptedIOException instead of trying further addresses.
            Socket socket = socketFactory.createSocket(params);

            Asserts.check("Connection is already open", !representation.open);

            representation.socket = socket;

            if (representation.shutdown) {
                socket.close();
                throw new InterruptedIOException("Connection already shutdown");
            }

            HttpInetSocketAddress remoteAddress = new HttpInetSocketAddress(serverInformation, addresses[i], port);
            InetSocketAddress addr2 = null;

            // Without a local address the factory picks the local side; port 0 lets the system
            // choose any free port.
            if (localHost != null) {
                addr2 = new InetSocketAddress(localHost, 0);
            }

            if (((Log)this.prefs).isDebugEnabled()) {
                ((Log)this.prefs).debug("Connecting to " + remoteAddress);
            }

            try {
                Socket connectedSocket = socketFactory.connectSocket(socket, remoteAddress, addr2, params);

                // The factory may return a different socket from the one it was given; the
                // connection then switches to it and repeats the open and shutdown checks.
                if (socket != connectedSocket) {
                    Asserts.check("Connection is already open",!representation.open );

                    representation.socket = connectedSocket;

                    if (representation.shutdown) {
                        connectedSocket.close();
                        throw new InterruptedIOException("Connection already shutdown");
                    }

                    socket = connectedSocket;
                }

                TopicSubscriber.applySocketParams(socket,params);
                boolean isSecure = socketFactory.isSecure(socket);

                Asserts.check("Connection is already open",!representation.open );

                representation.secure = isSecure;
                // representation.socket is the connected socket at this point, since it was
                // reassigned above whenever the factory returned a new one.
                representation.bind(representation.socket, params);
                return;
            } catch (ConnectException e) {
                if (useSocket) {
                    throw e;
                }
            } catch (ConnectTimeoutException e) {
                if (useSocket) {
                    throw e;
                }
            }
            if (((Log)this.prefs).isDebugEnabled()) {
                ((Log)this.prefs).debug("Connect to " + remoteAddress + " timed out. Connection will be retried using another IP address");
            }
        }
    }

    /**
     * Layers a new socket over an already open connection. The scheme's factory must be a
     * SchemeLayeredSocketFactory, which wraps the existing socket for the same host and port.
     * Socket options are then reapplied, and the connection is updated with the new socket, the
     * target and the factory's secure flag.
     */
    public void upgradeToSecure(ClientConnection representation,HttpHost serverInformation,HttpContext con,HttpParams params) throws IOException {
        Args.notNull(representation,"Connection");
        Args.notNull(serverInformation,"Target host");
        Args.notNull(params,"Parameters");

        Asserts.check("Connection must be open", representation.open);

        SchemeRegistry scheme = null;
        scheme = (SchemeRegistry) con.getAttribute("http.scheme-registry");

        if (scheme == null) {
            scheme = (SchemeRegistry) this.dataHolder;
        }

        String schemeName = serverInformation.schemeName;
        Scheme schemeEntry = scheme.getScheme(schemeName);

        Asserts.check("Socket factory must implement SchemeLayeredSocketFactory",(schemeEntry.socketFactory instanceof SchemeLayeredSocketFactory));
        SchemeLayeredSocketFactory layeredFactory = (SchemeLayeredSocketFactory) schemeEntry.socketFactory;

        Socket socket = representation.socket;
        String hostName = serverInformation.hostName;
        int port = serverInformation.port;

        if (port <= 0) {
            port = schemeEntry.defaultPort;
        }

        Socket layeredSocket = layeredFactory.createLayeredSocket(socket, hostName, port, params);
        applySocketParams(layeredSocket,params);

        representation.update(layeredSocket, serverInformation, layeredFactory.isSecure(layeredSocket), params);
    }

    /**
     * Replaces the app-category topics: each comma-separated token becomes one prefixed topic.
     * Stored categories missing from the new list are unsubscribed, then the new list is stored
     * and subscribed. For example, input "3,7" gives two topics ending in -3 and -7, and a stored
     * topic ending in -5 is unsubscribed. Spaces are kept, so "3, 7" yields a token " 7".
     */
    public void subscribeAppCategory(String appCategory) {
        Logger.debug();

        List<String> appCategoryIds = new ArrayList<>();

        try {
            if (StringsKt.contains(appCategory, ",", false)) {
                StringTokenizer st = new StringTokenizer(appCategory, ",");

                while (st.hasMoreTokens()) {
                    appCategoryIds.add("com.crintr.wqunet-appcategory-" + st.nextToken());
                }
            } else {
                appCategoryIds.add("com.crintr.wqunet-appcategory-".concat(appCategory));
            }

        } catch (Exception e) {
            // An exception while splitting is logged, and the topics built so far are still used.
            Logger.error();
        }

        // Gson returns null for the null default, so an empty preference skips the unsubscribe
        // scan.
        ArrayList<String> oldAppCategories = new Gson().fromJson(((SharedPreferences) prefs).getString("FIREBASE_APP_CATEGORY", null), (Type) typeToken);

        List<String> toUnsubscribe = new ArrayList<>();
        if (oldAppCategories != null) {
            Iterator<String> it = oldAppCategories.iterator();

            while (it.hasNext()) {
                String oldCat = it.next();
                if (!appCategoryIds.contains(oldCat))
                    toUnsubscribe.add(oldCat);

            }
        }

        unsubscribeTopics(toUnsubscribe);
        (((SharedPreferences) prefs).edit()).putString("FIREBASE_APP_CATEGORY", new Gson().toJson(appCategoryIds)).apply();
        saveSubscriptions("FIREBASE_APP_CATEGORY", (ArrayList)appCategoryIds);
    }

    /**
     * Reconciles course topics stored under storageKey with the given courses, giving each course
     * a base topic and a room topic that contains its id. Stored non-room topics absent from the
     * new list count as removed. Every stored topic containing a removed one as a substring is
     * unsubscribed, which also catches its room topic. The new list is then stored and subscribed
     * through syncSubscriptions.
     */
    public void updateCourseSubscriptions(String storageKey, List<CourseModel> courses) {
        ArrayList<String> newSlugs = new ArrayList();
        for (CourseModel it : courses) {
            newSlugs.add("com.crintr.wqunet-" + it.getCourseSlug());
            newSlugs.add("com.crintr.wqunet-" + it.getCourseSlug() + "-room_" + it.getId());
        }

        ArrayList<String> oldCourses = new Gson().fromJson(((SharedPreferences) prefs).getString(storageKey, null), (Type) typeToken);

        // With nothing stored there is nothing to unsubscribe.
        if (! ListUtils.isNullOrEmpty((List)oldCourses)) {
            List<String> courseForDeletion = new ArrayList<>();
            List<String> toUnsubscribe = new ArrayList<>();

            // The new list is empty only when courses is empty; then every stored topic, room
            // topics included, is marked.
            if (ListUtils.isNullOrEmpty((List)newSlugs)) {
                courseForDeletion.addAll((Collection) oldCourses);
            } else {
                Iterator<String> it = ((Iterable)oldCourses).iterator();

                while (it.hasNext()) {
                    String oldCourse = it.next();
                    // Room topics are kept here
                    if ((!newSlugs.contains(oldCourse)) && (!StringsKt.contains(oldCourse, "room", false))) {
                        courseForDeletion.add(oldCourse);
                    }
                }
            }

            // Example: stored topics are X-a, X-a-room_1, X-b and X-b-room_2, and only course b
            // with id 2 remains. Then X-a is marked, and the substring match unsubscribes both X-a
            // and X-a-room_1.
            if (courseForDeletion.size() > 0) {
                Iterator<String> it = courseForDeletion.iterator();
                while (it.hasNext()) {
                    final String deleted = it.next();

                    // Every stored topic containing a removed slug gets unsubscribed
                    Collection<String> deletedCoursesSet = new ArrayList<>();
                    for (String element : oldCourses) {
                        if (StringsKt.contains(element, deleted, false)) {
                            deletedCoursesSet.add(element);
                        }
                    }

                    Iterator it2 = deletedCoursesSet.iterator();

                    while (it2.hasNext()) {
                        toUnsubscribe.add((String)it2.next());
                    }
                }
            }

            unsubscribeTopics(toUnsubscribe);
        }

        (((SharedPreferences) prefs).edit()).putString(storageKey, new Gson().toJson((ArrayList)newSlugs)).apply();
        // Rereads the list just written and subscribes each of its topics.
        syncSubscriptions(storageKey);
    }

    /**
     * Only COURSE and TEST_SERIES subscribe a topic; any other type does nothing, and a null type
     * throws from equals.
     */
    public void subscribeNonPaidItem(String type) {
        Logger.debug();
        List<String> slugs = new ArrayList<>();

        if (type.equals("COURSE")) {
            slugs.add("com.crintr.wqunet-np-course-all");
            saveSubscriptions("-np-course-all", (ArrayList)slugs);
        } else if (type.equals("TEST_SERIES")) {
            slugs.add("com.crintr.wqunet-np-test-series-all");
            saveSubscriptions("-np-test-series-all", (ArrayList)slugs);
        }
    }

    /**
     * Any type other than COURSE or TEST_SERIES leaves the list empty, so unsubscribeTopics does
     * nothing.
     */
    public void unsubscribeNonPaidItem(String type) {
        Logger.debug();
        List<String> slugs = new ArrayList<>();

        if (type.equals("COURSE"))
            slugs.add("com.crintr.wqunet-np-course-all");
        else if (type.equals("TEST_SERIES"))
            slugs.add("com.crintr.wqunet-np-test-series-all");

        unsubscribeTopics(slugs);
    }

    /**
     * Each given topic that is in the subscribed list gets a TopicContinuation with flag 1 chained
     * onto the messaging topic task; the subscribe path uses 0. Every given topic is then dropped
     * from the recorded list, and both lists are written back. Topics that are recorded but not
     * subscribed are only removed from the record. A null or empty list does nothing.
     */
    public void unsubscribeTopics(List<String> slugs) {
        if (! ListUtils.isNullOrEmpty(slugs)) {
            List<String> savedSlugs = loadFirebaseSlugs();
            List<String> subscribedSlugs = loadSubscribedSlugs();

            for (String slug: slugs) {
                Logger.debug();

                if (subscribedSlugs.contains(slug)) {

                    FirebaseMessaging fm = FirebaseMessaging.getInstance();
                    TopicContinuation continuation = new TopicContinuation(slug, 1);
                    fm.topicsSubscriberTask.onSuccessTask(continuation);

                    // Removing the topic here means a duplicate entry in slugs is not unsubscribed
                    // twice.
                    subscribedSlugs.remove(slug);
                }

                savedSlugs.remove(slug);
                Logger.debug();
            }

            ((SharedPreferences) prefs).edit().putString("FIREBASE_SLUGS", new Gson().toJson(savedSlugs)).apply();
            SharedPreferencesUtils.putStringList(subscribedSlugs, ((SharedPreferences) prefs).edit(), "SUBSCRIBED_FIREBASE_SLUGS");
        }
    }

    /**
     * Subscribes every topic stored under storageKey; a missing or empty stored value does
     * nothing. The stored list is copied into a new list before being passed on.
     */
    public void syncSubscriptions(String storageKey) {
        List<String> firebaseSlugs = new Gson().fromJson(((SharedPreferences) prefs).getString(storageKey, null), (Type) typeToken);
        if (ListUtils.isNullOrEmpty(firebaseSlugs))
            return;

        List<String> mutableList = CollectionsKt.toMutableList((Collection) firebaseSlugs);
        saveSubscriptions(storageKey, (ArrayList)mutableList);
    }

    /**
     * Requests a subscription for every given topic, including ones already subscribed, and
     * attaches a SubscribeFailureListener to each request. Each topic is added to both stored
     * lists without duplicates, and both lists are written back. The lists are updated as soon as
     * the request is chained, without waiting for its result. An empty or null list returns before
     * anything is written.
     */
    public void saveSubscriptions(String storageKey, ArrayList<String> slugs) {
        List<String> savedSlugs = loadFirebaseSlugs();
        List<String> subscribedSlugs = loadSubscribedSlugs();

        if (ListUtils.isNullOrEmpty((List)slugs))
            return;

        Logger.debug();

        for (String slug: slugs) {
            Logger.debug();
            (FirebaseMessaging.getInstance()).topicsSubscriberTask.onSuccessTask(new TopicContinuation(slug, 0))
                    .addOnFailureListener(new SubscribeFailureListener(slug, 1));

            if (! subscribedSlugs.contains(slug)) {
                subscribedSlugs.add(slug);
                Logger.debug();
            } else {
                Logger.debug();
            }

            if (! savedSlugs.contains(slug)) {
                savedSlugs.add(slug);
            }

            Logger.debug();
        }

        (((SharedPreferences) prefs).edit()).putString("FIREBASE_SLUGS", new Gson().toJson(savedSlugs)).apply();
        (((SharedPreferences) prefs).edit()).putString("SUBSCRIBED_FIREBASE_SLUGS", new Gson().toJson(subscribedSlugs)).apply();

        Logger.debug();
    }

    /**
     * Returns the recorded topic list, or a new empty list when nothing or an empty list is
     * stored, so callers can add and remove entries without null checks.
     */
    public List<String> loadFirebaseSlugs() {
        List<String> firebaseSlugs = new Gson().fromJson(((SharedPreferences) prefs).getString("FIREBASE_SLUGS", null), (Type) typeToken);

        if (ListUtils.isNullOrEmpty(firebaseSlugs))
            firebaseSlugs = new ArrayList<>();

        return firebaseSlugs;
    }

    /**
     * Returns the subscribed topic list, with the same empty-list fallback as loadFirebaseSlugs.
     */
    public List<String> loadSubscribedSlugs() {
        List<String> subscribedSlugs = new Gson().fromJson(((SharedPreferences) prefs).getString("SUBSCRIBED_FIREBASE_SLUGS", null), (Type) typeToken);

        if (ListUtils.isNullOrEmpty(subscribedSlugs))
            subscribedSlugs = new ArrayList<>();

        return subscribedSlugs;
    }
}
