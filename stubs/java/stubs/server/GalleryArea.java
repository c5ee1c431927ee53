/*
 * Stand-in, not part of the app: the school server's gallery, timeline and staff lists (GET
 * /school/json/<what>/<appId>, the array of that key of the data), and the images the data names (a small PNG of
 * one colour, drawn from its path).
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class GalleryArea implements Area {
    @Override
    public void register(SchoolServer s) {
        for (String what : new String[]{"gallery", "timeline", "staff"}) {
            String prefix = "/school/json/" + what + "/";
            s.route(SchoolServer.SCHOOL, prefix, request -> {
                String[] rest = request.rest(prefix);
                if (rest.length != 1 || !rest[0].equals(s.appId())) return Reply.notFound();
                return Reply.json(s.data().get(what));
            });
        }
        s.route(SchoolServer.SCHOOL, "/school/images/", request -> {
            if (!s.data().toString().contains("\"https://" + SchoolServer.SCHOOL + request.path + "\"")) return Reply.notFound();
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) image.setRGB(x, y, request.path.hashCode() & 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        });
    }
}
