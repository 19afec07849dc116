/*
 * Routes push-service requests for this process through one lazily created instance of m. The
 * public entry points first run a one-time setup that stores the application context and records
 * whether the process name equals the package name. They then either hand an n task to
 * cn.jiguang.b.f.d or start PushService directly with an Intent carrying the action and bundle.
 * The static access$3700 matches an action string against entries of the table z and forwards the
 * bundle to the cn.jiguang.b.b.e handler or to Protocol.SendData. Every log tag, message and
 * action name comes from z, which class initialization fills before any method can run.
 */
package cn.jiguang.b.d;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.b.a_2;
import cn.jiguang.service.Protocol;
import cn.jpush.android.service.PushService;

public final class m {
    /**
     * Table of 23 strings, filled by the static initializer in index order 0 through 22; every log
     * text and action name below is looked up here by index.
     */
    static final String[] z;
    /**
     * Lock for the double-checked creation in a(); it is assigned in the same static pass that
     * publishes z.
     */
    private static final Object c;
    /**
     * The single shared instance; volatile so a thread that sees it non-null in the unlocked check
     * also sees it fully constructed.
     */
    private static volatile m d_3;
    /**
     * Application context, set by the one-time setup; access$3700 passes it on to the handlers.
     */
    Context b_3;
    /**
     * True only when the current process name is non-null and equals the package name; set once
     * during setup.
     */
    boolean f;
    /**
     * Guards a(Context) so its setup body runs once per instance.
     */
    private boolean a_3;
    /**
     * Result of cn.jiguang.e.a.t captured during setup and reported by b(); when it is false,
     * setup also sets cn.jiguang.b.b.b.a_3 to 0.
     */
    private boolean e_2;

    static {
        // decodes the string table
        String[] strings = new String[23];
        // Slot of strings that receives the next decoded value; the state switch below advances it
        // by one per string.
        int index = 0;
        String encoded = "";
        // Chooses which case stores the next result: -1 falls to the default case, which fills
        // slot 0, and states 0 through 21 fill slots 1 through 22.
        int state = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int mode;
            // Mode 0 transforms the character at pos and mode 1 checks whether the whole array is
            // done; an array of at most one character starts straight in mode 0.
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // Each character is XORed with one of five keys picked by its position
                        // modulo 5, so positions 0, 5 and 10 share a key; position 7 gives 7 % 5 =
                        // 2 and so key 30.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 5;
                                break;
                            case 1:
                                key = 71;
                                break;
                            case 2:
                                key = 30;
                                break;
                            case 3:
                                key = 83;
                                break;
                            default:
                                key = 68;
                                break;
                        }
                        // XOR with the same key is its own inverse, so the array is turned back in
                        // place without a second buffer.
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    mode = 1;
                    continue;
                }
                // Once pos has passed the last character the array becomes a string and is stored;
                // otherwise control returns to mode 0 for the next character.
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // Each case stores the result, moves index and state forward by one, loads the
                    // next source string and restarts the outer loop.
                    switch (state) {
                        case 0:
                            strings[index] = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            strings[index] = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            strings[index] = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            strings[index] = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            strings[index] = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            strings[index] = decoded;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            strings[index] = decoded;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            strings[index] = decoded;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            strings[index] = decoded;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            strings[index] = decoded;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            strings[index] = decoded;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            strings[index] = decoded;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            strings[index] = decoded;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue outer;
                        case 13:
                            strings[index] = decoded;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        case 14:
                            strings[index] = decoded;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue outer;
                        case 15:
                            strings[index] = decoded;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue outer;
                        case 16:
                            strings[index] = decoded;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue outer;
                        case 17:
                            strings[index] = decoded;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue outer;
                        case 18:
                            strings[index] = decoded;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue outer;
                        case 19:
                            strings[index] = decoded;
                            index = 21;
                            encoded = "";
                            state = 20;
                            continue outer;
                        case 20:
                            strings[index] = decoded;
                            index = 22;
                            encoded = "";
                            state = 21;
                            continue outer;
                        case 21:
                            strings[index] = decoded;
                            // z is assigned only after slot 22 is written, so no reader ever sees
                            // a partly filled table.
                            z = strings;
                            c = new Object();
                            break outer;
                        default:
                            strings[index] = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }

    /**
     * Returns the shared instance, creating it on the first call; the second null check inside the
     * lock stops two threads that both passed the first check from building two instances.
     */
    public static m a() {
        if (d_3 == null)
            synchronized (c) {
                if (d_3 == null)
                    d_3 = new m();
            }
        return d_3;
    }

    /**
     * One-time setup; later calls return at once, so b_3 keeps the first caller's application
     * context. Storing the application context rather than the argument keeps the instance from
     * holding on to an Activity or Service.
     */
    private void a(Context paramContext) {
        if (!this.a_3) {
            this.b_3 = paramContext.getApplicationContext();
            this.e_2 = cn.jiguang.e.a.t(paramContext);
            if (!this.e_2)
                cn.jiguang.b.b.b.a_3 = 0;
            String processName = cn.jiguang.b.b.b.b(this.b_3);
            String packageName = this.b_3.getPackageName();
            // Both names must be non-null and equal for f to be true; any null leaves it false.
            if ((processName == null) || (packageName == null) || (!this.b_3.getPackageName().equals(processName)))
                this.f = false;
            else
                this.f = true;
            this.a_3 = true;
        }
    }

    /**
     * Logs the request and gives handler e the stored context, then compares the action with table
     * entries in a fixed order and runs only the first match; an unknown action is only logged.
     * Branches that read the bundle need it non-null.
     */
    static void access$3700(m dispatcher, String action, Bundle bundle) {
        cn.jiguang.c.d.c(z[13], new StringBuilder(z[11]).append(action).append(z[14]).append(bundle).toString());
        // Runs before any branch, so every action, unknown ones included, gives e the current
        // context.
        cn.jiguang.b.b.e.a().a(dispatcher.b_3);
        if (action.equals(z[10])) {
            // g.a_3 holds a long read with get(); while it is 0, e.f() is called instead of
            // sending anything.
            if (cn.jiguang.b.b.g.a_3.get() == 0L) {
                cn.jiguang.b.b.e.a().f();
            }
        } else if (action.equals(z[6])) {
            if (cn.jiguang.b.b.g.a_3.get() == 0L) {
                cn.jiguang.b.b.e.a().f();
            } else {
                // The bytes under key z[5] go through cn.jiguang.b.e.a.a.b.a with argument 1
                // before sending, and the int under z[0] is passed as the third SendData argument.
                byte[] data = cn.jiguang.b.e.a.a.b.a(bundle.getByteArray(z[5]), 1);
                int i = bundle.getInt(z[0]);
                Protocol.SendData(cn.jiguang.b.b.g.a_3.get(), data, i);
            }
        } else if (z[8].equals(action)) {
            cn.jiguang.b.b.e.a().b(bundle);
        } else if (z[15].equals(action)) {
            cn.jiguang.b.b.e.a().a(bundle);
        } else if (action.equals(z[3])) {
            String string = bundle.getString(z[4]);
            // The result of b.a() is discarded; the static overload then also receives the current
            // g.a_3 value and the result of e's b().
            b.a();
            b.a(dispatcher.b_3, string, cn.jiguang.b.b.g.a_3.get(), bundle, cn.jiguang.b.b.e.a().b());
        } else if (action.equals(z[7])) {
            String string = bundle.getString(z[4]);
            // Passes the static a_2.f as a third argument; the z[12] branch below calls the
            // two-argument a(string, bundle) instead.
            cn.jiguang.b.b.e.a().a(string, bundle, a_2.f);
        } else if (action.equals(z[12])) {
            String string = bundle.getString(z[4]);
            cn.jiguang.b.b.e handler = cn.jiguang.b.b.e.a();
            String f = a_2.f;
            handler.a(string, bundle);
        } else if (action.equals(z[2])) {
            // Reads a byte array, an int under z[1] and a string under z[4], then calls e's static
            // three-argument a.
            byte[] byteArray = bundle.getByteArray(z[5]);
            int i = bundle.getInt(z[1]);
            String string = bundle.getString(z[4]);
            cn.jiguang.b.b.e.a();
            cn.jiguang.b.b.e.a(byteArray, string, i);
        } else {
            cn.jiguang.c.d.g(z[13], new StringBuilder(z[9]).append(action).toString());
        }
    }

    /**
     * Forwards to c; the dispatcher argument is not used.
     */
    static boolean access$3900(m dispatcher, Context context, String action, Bundle bundle) {
        return c(context, action, bundle);
    }

    /**
     * Starts PushService with an explicit Intent carrying the action and, when non-null, the
     * bundle as extras. Returns true only when startService returns without throwing; a
     * SecurityException and any other Throwable are logged with different messages and yield false
     * instead of propagating.
     */
    static boolean c(Context paramContext, String paramString, Bundle paramBundle) {
        boolean started = false;
        try {
            Intent localIntent = new Intent(paramContext, PushService.class);
            localIntent.setAction(paramString);
            if (paramBundle != null)
                localIntent.putExtras(paramBundle);
            paramContext.startService(localIntent);
            started = true;
        } catch (SecurityException securityException) {
            cn.jiguang.c.d.h(m.z[13], new StringBuilder(m.z[21]).append(securityException.getMessage()).toString());
        } catch (Throwable th) {
            cn.jiguang.c.d.h(m.z[13], new StringBuilder(m.z[20]).append(th.getMessage()).toString());
        }
        return started;
    }

    /**
     * Logs the call, writing z[16] when the bundle is null, runs setup, then always hands the
     * request to cn.jiguang.b.f.d as a new n task whose last argument is 1.
     */
    public final void a(Context paramContext, String paramString, Bundle paramBundle) {
        cn.jiguang.c.d.c(z[13], new StringBuilder(z[22]).append(paramString).append(z[14]).append(paramBundle == null ? z[16] : paramBundle.toString()).toString());
        a(paramContext);
        if (this.b_3 == null)
            this.b_3 = paramContext.getApplicationContext();
        cn.jiguang.b.f.d.a().a(new n(this, paramContext, paramString, paramBundle, 1));
    }

    /**
     * Returns after logging z[18] unless JCoreInterface.init(context, false) succeeds. When
     * cn.jiguang.b.b.b.c() is false the request is queued as an n task with last argument 0, the
     * same path a(...) takes with 1; otherwise PushService is started at once on the calling
     * thread and c's boolean result is dropped.
     */
    public final void b(Context paramContext, String paramString, Bundle paramBundle) {
        cn.jiguang.c.d.c(z[13], new StringBuilder(z[17]).append(paramString).append(z[14]).append(paramBundle == null ? z[16] : paramBundle.toString()).toString());

        if (!JCoreInterface.init(paramContext, false)) {
            cn.jiguang.c.d.g(z[13], z[18]);
            return;
        }
        a(paramContext);
        if (paramContext == null) {
            cn.jiguang.c.d.g(z[13], z[19]);
            return;
        }
        if (!cn.jiguang.b.b.b.c()) {
            cn.jiguang.b.f.d.a().a(new n(this, paramContext, paramString, paramBundle, 0));
            return;
        }
        c(paramContext, paramString, paramBundle);
    }

    /**
     * Reports the flag captured from cn.jiguang.e.a.t; it stays false until setup has run.
     */
    public final boolean b() {
        return this.e_2;
    }
}
