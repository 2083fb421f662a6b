/*
 * Runs ARRTCModule under Robolectric from a line-based JSON script, and also serves as the fixture
 * that EngineTest builds directly and drives through setUp, tearDown and setCameraParameters.
 * setUp must run before any run call. It builds the activity, registers two fake cameras, seeds
 * camera 0's parameters and grants permissions, and only then creates the module. Each script line
 * is dispatched by its key to one of three things: reflection on a jsmethod_ method, a static
 * trigger on the shadow engine, or reflection on the running engine. Every outcome passes through
 * print into lines, and the main looper is idled after each line.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.ar.engine.ShadowRtcEngineImpl;
import org.ar.rtc.IRtcEngineEventHandler;
import org.ar.rtc.RtcEngine;
import org.dorrobex.ar.rtc.ARRTCModule;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The example host: it plays the hybrid-app engine's part. It builds the phone (an activity whose
 * content is the page's web view, two cameras, the permissions), creates ARRTCModule on the web
 * view and runs the script named by -Dscript, one JSON object a line:
 * {"call": NAME, "params": {...}} calls the module's jsmethod_NAME,
 * {"server": NAME, ...} fires the remote side's event (userJoined, userOffline, tokenExpired,
 * warning, error), {"engine": NAME, "args": [...]} calls a public method of the running engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
    /**
     * Public so that EngineTest, which constructs a ModuleHost itself, can reach the controller
     * and activity. All four fields stay null until setUp runs.
     */
    public ActivityController<Activity> controller;
    public Activity activity;
    public UZWebView webView;
    public ARRTCModule module;
    /**
     * Every line the host prints, in order.
     */
    public final List<String> lines = new ArrayList<>();
    /**
     * False when the class is used as a fixture, so only the run test writes to standard output.
     * lines is filled either way.
     */
    private boolean echo = false;
    /**
     * Passed to RtcEngine.create by engine(). create builds an engine only when none is running;
     * otherwise it hands this handler to the running instance and returns that instance.
     */
    private final IRtcEngineEventHandler hostHandler = new IRtcEngineEventHandler() {
    };

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle to resumed and visible, so it is
        // already started before the module or any engine exists.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        // Id 0 faces back and id 1 faces front. EngineTest's switchCamera cases rely on there
        // being exactly these two.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Only camera 0 gets zoom and torch keys here. Zoom index max-zoom 2 selects the ratio
        // 400, so the largest zoom is 4x. Camera 1 has none of these keys until a test sets them.
        setCameraParameters(0, "zoom-supported", "true", "zoom-ratios", "100,200,400", "max-zoom", "2", "flash-mode-values", "off,torch");
        // Granted on the application's shadow, so checks for these four permissions succeed
        // without any prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Created last, once the view, cameras and permissions are all in place.
        module = new ARRTCModule(webView);
    }

    /**
     * Registering the info makes Camera.getNumberOfCameras and Camera.getCameraInfo report this id
     * with this facing.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Sets keys of a camera's parameters, which stay with that camera id across opens.
     */
    public static void setCameraParameters(int id, String... keysAndValues) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Keys and values alternate. A list of odd length throws ArrayIndexOutOfBoundsException
        // when it reaches the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        camera.setParameters(parameters);
        // Released so that later Camera.open calls on the same id, by the engine or by tests, can
        // succeed.
        camera.release();
    }

    @After
    public void tearDown() {
        // Clears the static engine singleton, so the next test's create builds a fresh engine
        // instead of reusing this one. Idling afterwards drains anything posted during teardown.
        RtcEngine.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Only this script-driven run echoes. Fixture use keeps echo false.
        echo = true;
        // If the script property is unset, Paths.get receives null and throws
        // NullPointerException, failing the test.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Blank lines are skipped rather than reported as JSON errors.
            if (!line.trim().isEmpty()) {
                run(line);
            }
        }
    }

    /**
     * Runs one script line, then the main looper until idle, so posted callbacks arrive in order.
     */
    public void run(String line) {
        // Any exception, whether a JSON parse failure or one thrown by the invoked code, is caught
        // and printed, so the script continues with the next line.
        try {
            JSONObject json = new JSONObject(line);
            // The keys are tested in this order, so a line carrying both call and server is
            // treated as a call.
            if (json.has("call")) {
                call(json.getString("call"), json.optJSONObject("params"));
            } else if (json.has("server")) {
                server(json.getString("server"), json);
            } else if (json.has("engine")) {
                engine(json.getString("engine"), json.optJSONArray("args"));
            } else {
                print("error: no call, server or engine in " + line);
            }
        } catch (Exception e) {
            // Reflective invocation wraps the target's exception in InvocationTargetException, so
            // printing the cause shows the module's or engine's own exception. An exception
            // without a cause prints as itself.
            print("error: " + (e.getCause() != null ? e.getCause() : e));
        }
        // The looper is idled even after an error, so callbacks posted before the failure still
        // arrive before the next line runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(final String name, JSONObject params) throws Exception {
        // getMethod matches only public methods taking exactly one UZModuleContext. An unknown
        // name throws NoSuchMethodException, which run prints.
        Method method = ARRTCModule.class.getMethod("jsmethod_" + name, UZModuleContext.class);
        // params is null when the line has no params object. Every onResult call prints one line
        // such as "NAME <- result", so a call reporting twice prints twice.
        method.invoke(module, new UZModuleContext(params, new UZModuleContext.Callback() {
            @Override
            public void onResult(Object result) {
                print(name + " <- " + result);
            }
        }));
    }

    private void server(String name, JSONObject json) {
        // A missing field falls back to optString's empty string or optInt's 0. For example,
        // {"server":"warning"} fires warning(0).
        switch (name) {
            case "userJoined":
                ShadowRtcEngineImpl.userJoined(json.optString("uid"), json.optInt("width"), json.optInt("height"));
                break;
            case "userOffline":
                ShadowRtcEngineImpl.userOffline(json.optString("uid"));
                break;
            case "tokenExpired":
                ShadowRtcEngineImpl.tokenExpired();
                break;
            case "warning":
                ShadowRtcEngineImpl.warning(json.optInt("code"));
                break;
            case "error":
                ShadowRtcEngineImpl.error(json.optInt("code"));
                break;
            default:
                print("error: no server event " + name);
        }
    }

    /**
     * Calls the first public method of that name whose parameters the JSON args convert to.
     */
    private void engine(String name, JSONArray args) throws Exception {
        // With an empty app id, this returns the running engine, or builds one if the script has
        // not created one yet.
        RtcEngine engine = RtcEngine.create(activity, "", hostHandler);
        // A missing args array counts as zero arguments.
        int count = args == null ? 0 : args.length();
        // getMethods includes inherited public methods and has no fixed order, so when two
        // overloads share a name and argument count, which one is tried first is not defined.
        for (Method method : engine.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != count) {
                continue;
            }
            Object[] values = new Object[count];
            try {
                for (int i = 0; i < count; i++) {
                    // A conversion failure skips this overload and moves on to the next. An
                    // exception thrown by the method itself is not caught here and reaches run.
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (Exception e) {
                continue;
            }
            Object result = method.invoke(engine, values);
            // Void methods print "done"; others print their return value. For example,
            // getConnectionState prints "getConnectionState = 1" on an engine that has not joined,
            // matching EngineTest.
            print(name + " = " + (method.getReturnType() == void.class ? "done" : result));
            return;
        }
        print("error: no engine method " + name + " taking " + count + " arguments");
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        // JSON null becomes Java null for any type. Passed to a primitive parameter, it makes
        // invoke throw IllegalArgumentException, which run prints.
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof Number && type.isPrimitive()) {
            Number number = (Number) value;
            return type == int.class ? number.intValue() : type == long.class ? number.longValue()
                    : type == float.class ? number.floatValue() : type == double.class ? number.doubleValue()
                    : type == byte.class ? (Object) number.byteValue() : type.cast(value);
        } else if (value instanceof Boolean && type == boolean.class) {
            return value;
        } else if (value instanceof JSONArray && type.isArray()) {
            JSONArray array = (JSONArray) value;
            Object converted = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(converted, i, convert(array.get(i), type.getComponentType()));
            }
            return converted;
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Object object = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (json.has(field.getName())) {
                    field.set(object, convert(json.get(field.getName()), field.getType()));
                }
            }
            return object;
        }
        // Any other value must already be an instance of the type, such as a string for a String
        // parameter. A JSON string given for an int parameter throws ClassCastException.
        return type.cast(value);
    }

    private void print(String line) {
        // Recorded whether or not it is echoed, so callers can inspect lines afterwards.
        lines.add(line);
        if (echo) {
            System.out.println(line);
        }
    }
}
