// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow:rxffmpeg, not served on Maven Central, bundles ffmpeg as a
// native library): hands each command to the host's ffmpeg program (Debian's /usr/bin/ffmpeg; the system property
// rxffmpeg.program names another) and reports exit code 0 as onFinish, anything else as onError.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command on the calling thread; the subscriber hears the outcome before this returns.
     */
    public void runCommand(String[] command, RxFFmpegSubscriber subscriber) {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        args.set(0, System.getProperty("rxffmpeg.program", "ffmpeg"));
        // ffmpeg must not wait for keys on its standard input
        args.add(1, "-nostdin");
        StringBuilder output = new StringBuilder();
        int code;
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (debug) {
                        System.out.println(line);
                    }
                    // keeps the tail, where ffmpeg tells why it failed
                    if (output.length() > 4096) {
                        output.delete(0, output.length() - 2048);
                    }
                    output.append(line).append('\n');
                }
            }
            code = process.waitFor();
        } catch (IOException e) {
            subscriber.onError(e.getMessage());
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            subscriber.onCancel();
            return;
        }
        if (code == 0) {
            subscriber.onFinish();
        } else {
            subscriber.onError(output.toString());
        }
    }

    /**
     * Runs the command on a thread of its own; the subscriber hears the outcome on that thread.
     */
    public void runCommandAsync(final String[] command, final RxFFmpegSubscriber subscriber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, subscriber);
            }
        }, "RxFFmpegInvoke").start();
    }
}
