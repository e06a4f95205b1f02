// Stand-in for RxFFmpeg's RxFFmpegCommandList (io.microshow:rxffmpeg, not served on Maven Central):
// collects the arguments of one ffmpeg command, the program name first.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {

    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList() {
        args.add("ffmpeg");
    }

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
