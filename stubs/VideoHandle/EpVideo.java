// Stand-in for EpMedia (VideoHandle.EpVideo): the source video with an optional clip and overlays.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    float clipStart;
    float clipDuration;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    public void clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
    }

    public void addDraw(EpDraw draw) {
        draws.add(draw);
    }
}
