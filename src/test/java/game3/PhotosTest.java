/*
 * Walks through the photo albums in a running game. The first test covers the hot list and its
 * women-only filter, then an album's photos, a vote, a refused second vote and a comment. The
 * second covers a refused camera and then an allowed one, the upload, hiding and deleting a
 * comment on the player's own album, and deleting the photo from the player panel. Small helpers
 * read texts and cells by widget id, and message() reads the dialog and closes it so the next step
 * starts with no dialog on top. Waits poll the shared objects behind windows as replies arrive.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The albums from the world's menu: the hot albums, an album's photos, its votes and comments;
 * the camera's snapshot uploaded and found on the player panel's photo page; the comments of
 * the player's own album hidden and deleted.
 */
public class PhotosTest {

    private static String text(Screen w, int id) {
        return ((TextWidget) w.findWidget(id)).getText();
    }

    private static Widget cell(GridList list, int row, int id) {
        return ((LayoutGroup) list.childAt(row)).findChild(id);
    }

    private static String owner(Screen hot, int row) {
        // An empty owner text means that row of the hot list holds no album.
        return ((TextWidget) cell(hot.getInputCell(8403), row, 8404)).getText();
    }

    private static String message() throws Exception {
        // Each call reads the text of widget 3 in window 7 and then dismisses it with key -7.
        String text = Play.text(Play.window(7).findWidget(3));
        Play.key(-7);
        return text;
    }

    @Test
    public void aHotAlbumItsPhotosVotesAndComments() throws Exception {
        Play.inWorld("kieuphong");
        Play.hud(11221);
        Screen hot = Play.window(84);
        assertEquals("Bảng Hot", text(hot, 8411));
        // "only women" from the menu, then the hot tab again: the whole list comes back
        Play.tap(84, 8406);
        Play.tapAt(Play.row(Play.window(16).getInputCell(2), -1, "Chỉ xem nữ"));
        // With the filter set, only one album is left, so row 1's owner text is empty; the hot tab
        // then brings the full list back.
        Play.waitFor("MộDung alone", () -> owner(hot, 1).isEmpty());
        Play.tap(84, 8407);
        Play.waitFor("the whole list", () -> owner(hot, 1).equals("2、ĐoànDự"));
        GridList owners = hot.getInputCell(8403);
        // Row labels read as the rank, then 、, then the owner's name.
        assertEquals("1、MộDung", ((TextWidget) cell(owners, 0, 8404)).getText());
        assertEquals("2、ĐoànDự", ((TextWidget) cell(owners, 1, 8404)).getText());
        Play.tapAt(cell(owners, 0, 8405));
        Screen album = Play.window(86);
        assertEquals("Ảnh của MộDung", text(album, 8601));
        assertEquals(2, album.getInputCell(8602).childCount());
        Play.tapAt(album.getInputCell(8602).childAt(1));
        Photo second = (Photo) album.getInputCell(8602).childAt(1).getValue();
        // Tapping the second photo starts its load, and its image stays null until the photo
        // arrives.
        Play.waitFor("the second photo", () -> second.image != null);
        // The window's binder is a Photo holding the album's counters, which the replies update in
        // place.
        Photo counters = album.getWindowData().getBinder();
        Play.tap(86, 11031);
        // The single vote raises the up-vote count to 13.
        Play.waitFor("the vote", () -> counters.getUpVotes() == 13);
        // one vote an album: the stand-in refuses the second, and the count stays
        Play.tap(86, 11031);
        assertEquals("Mi đã bình chọn album này rồi!", message());
        assertEquals(13, counters.getUpVotes());
        Play.tap(86, 11034);
        Play.submit("Nhập", "Đẹp lắm!");
        // Posting the comment raises the comment count to 3.
        Play.waitFor("the comment", () -> counters.getCommentCount() == 3);
        Play.tap(86, 11035);
        Screen comments = Play.window(83);
        // The new comment is the first row, prefixed with its thread and its author.
        assertEquals("Thread 1, kieuphong: Đẹp lắm!", Play.text(comments.getInputCell(8303).childAt(0)));
    }

    @Test
    public void aSnapshotIsUploadedToTheOwnAlbumWhoseCommentsAndPhotoAreDeleted() throws Exception {
        Play.inWorld("kieuphong");
        // a phone that reports no camera is refused with the game's message
        Play.hud(11245);
        assertEquals("Điện thoại không hỗ trợ chụp hình!", message());
        // Setting these standard capture and encoding properties makes the same HUD button open
        // the camera form instead of refusing.
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=png");
        Play.hud(11245);
        Play.waitFor("the camera", () -> ActionForm.current instanceof CameraSnapshotForm);
        ActionForm camera = ActionForm.current;
        // Confirming takes the snapshot, and the title starting with "(160x120," shows the preview
        // has been made.
        camera.commandAction(camera.confirmCommand, camera);
        Play.waitFor("the preview", () -> camera.getTitle().startsWith("(160x120,"));
        camera.commandAction(camera.uploadCommand, camera);
        assertEquals("Hình đã upload thành công!", message());
        // the own album holds it; a comment there is hidden, then deleted
        Play.hud(11222);
        Screen album = Play.window(86);
        assertEquals("Album", text(album, 8601));
        // The own album holds exactly the one uploaded photo.
        assertEquals(1, album.getInputCell(8602).childCount());
        Play.tap(86, 11034);
        Play.submit("Nhập", "Album của ta");
        Play.tap(86, 11035);
        Screen comments = Play.window(83);
        assertEquals("Bình luận của tôi", text(comments, 8301));
        GridList rows = comments.getInputCell(8303);
        // Cell 11300 opens the row's menu in window 15, where the entry with text 210 hides the
        // comment.
        Play.tapAt(cell(rows, 0, 11300));
        Play.tapAt(Play.row(Play.window(15).getInputCell(2), -1, TextTables.getText(210)));
        // Hiding shows as state flag 1048576 on the comment's MapObject.
        Play.waitFor("the comment hidden", () -> ((MapObject) rows.childAt(0).getValue()).hasStateFlag(1048576));
        Play.tapAt(cell(rows, 0, 11300));
        Play.tapAt(Play.row(Play.window(15).getInputCell(2), -1, TextTables.getText(52)));
        // Deleting, chosen by text 52, needs dialog 14's button 2 to confirm, after which the
        // row's value becomes null.
        Play.tap(14, 2);
        Play.waitFor("the comment deleted", () -> rows.childAt(0).getValue() == null);
        // the player panel's photo page shows it, opens it and deletes it
        Screen.closeAll();
        Play.hud(944);
        Screen panel = Play.window(3);
        Play.tap(3, 34);
        // The photo page's grid 3302 appears only after tab 34 is tapped, so it is waited for.
        Play.waitFor("the photo page", () -> panel.getInputCell(3302) != null);
        GridList photos = panel.getInputCell(3302);
        String date = ((TextWidget) cell(photos, 0, 3305)).getText();
        // The date cell begins with "1 ", and window 85 shows the same date without that prefix.
        assertTrue(date.startsWith("1 "));
        Play.tapAt(cell(photos, 0, 11030));
        assertEquals(date.substring(1).trim(), text(Play.window(85), 8503));
        Play.tap(85, 11029);
        // Once the photo is deleted, the row's cell 3304 becomes focusable and the panel's data
        // vector is empty.
        Play.waitFor("the photo deleted", () -> cell(photos, 0, 3304).isFocusable());
        assertEquals(0, ((java.util.Vector) panel.getWindowData().data).size());
    }
}
