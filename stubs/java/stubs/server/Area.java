/* Stand-in, not part of the app: a part of the school server stand-in, the requests of one part of the app. */
package stubs.server;

import java.util.Arrays;
import java.util.List;

public interface Area {
    void register(SchoolServer server);

    static List<Area> all() {
        return Arrays.asList(new VideosArea(), new LeaveNotesArea(), new FileStoreArea(), new GalleryArea(),
                new AppreciationArea(), new BusArea(), new NotesArea(), new AccountsArea());
    }
}
