/*
 * Keeps the client's display strings in one indexed table and builds a few shared arrays from it.
 * cinitclone must assign the text table before it builds pairs, labels and factionNames, because
 * those arrays are filled by calling getText with fixed indices. getText is the lookup other code
 * uses. It returns a placeholder instead of throwing when the table is gone or the index is out of
 * range. clears drops every table, and a later call to cinitclone rebuilds them.
 */
package game2;

public final class GameStrings {

	private static String[] texts;
	public static String[][] pairs;
	public static String[] labels;
	public static String[] factionNames;
	public static int[] flagValues;
	private static String welcome;

	static {
		// Runs once, when the class is first used, so the tables are filled before any static
		// member is read.
		Static.regClass(2);
		cinitclone();
	}

	/**
	 * Example: after clears, getText(5) yields "T_5". With the table loaded, getText(-1) yields
	 * "TX_-1", and so does any index at or past the length. A missing string therefore shows its
	 * id on screen rather than failing.
	 */
	public static String getText(int i) {
		if (texts == null) return "T_" + i;
		if (i < 0 || i >= texts.length) return "TX_" + i;
		return texts[i];
	}

	public static String getWelcome() {
		return welcome;
	}

	public static void setWelcome(String s) {
		welcome = s;
	}

	public static void cinitclone() {
		// An entry's position is its text id, so inserting or removing a string shifts every later
		// id, including the ids used further down in this method.
		texts = new String[]{
			"T.Bị",
			"Khảm bảo thạch",
			"Hủy",
			"So sánh",
			"Trở về",
			"Tháo",
			"Nhân vật",
			"Kiểm tra",
			"Dùng",
			"Trở về so sánh",
			"Xem",
			"Cài thành hữu hiệu",
			"Hủy hữu hiệu",
			"Bỏ kĩ năng",
			"Lỗi",
			"Gợi ý",
			"Xin vào đội",
			"Rời đội",
			"Mời đội",
			"Giải tán",
			"Kích",
			"Thăng làm đội trưởng",
			"Quyết đấu",
			"Đồng ý",
			"Rớt mạng, về giao diện chính!",
			"Đang tải...",
			"Đang tải bản đồ...",
			"Nhận nhiệm vụ",
			"Xong nhiệm vụ",
			"Hủy",
			"Không thể nhận",
			"Thăng cấp/Học",
			"Thưởng nhiệm vụ",
			"Túi đầy",
			"Chat",
			"PM",
			"Bán 1",
			"Bán 10",
			"Bán hết",
			"Nhiệm vụ",
			"Quanh",
			"Không có kĩ năng chủ động",
			"Gửi thư",
			"Thư nhận",
			"Thư hệ thống",
			"Thư nạp thẻ",
			"Thư thưởng nhiệm vụ",
			"CS/Thư hệ thống",
			"Thư người chơi",
			"Xác nhận/Thư trả về",
			"Thư xác nhận",
			"Lấy đính kèm",
			"Xóa",
			"Thư giao dịch đã gửi",
			"Thư nhận",
			"Thư gửi",
			"Liên hệ CS",
			"Cảnh cáo",
			"Trả lời",
			"Mua 99",
			"Mua 30",
			"Mua 1",
			"Mua",
			"Bán",
			" x ",
			"Dò đường",
			"Từ chối",
			"Nhận thưởng",
			"Liên hệ người chơi",
			"Viết thư",
			"Khác",
			"Trân thú",
			"Chiến",
			"Nghỉ",
			"P.sinh",
			"Đạo cụ",
			"Không nhận thư",
			"Pet",
			"Thành cá nhân",
			"Chi Tiết",
			"Thuê",
			"Không thuê",
			"Sắp xếp",
			"Mở",
			"Ngừng",
			"Vào vị trí bán",
			"Thư",
			"Xã giao",
			"Lính thuê",
			"Đánh",
			"Skill",
			"VP",
			"Tự động",
			"TT",
			"Chạy",
			"Bày bán",
			"Hạ xuống",
			"Sửa đơn giá",
			"Nhật kí",
			"Bán",
			"Vị trí bán",
			"Chủ tiệm",
			"Thế Giới",
			"Khu vực",
			"Q.Gia",
			"Đội",
			"PM",
			"Hệ thống",
			"Chat thế giới",
			"Chat khu vực",
			"Chat quốc gia",
			"Chat đội",
			"PM",
			"T.bán",
			"C.Ứng",
			"T.Mua",
			"Kho",
			"B.Bán",
			"Hủy bỏ",
			"Danh sách mua",
			"Danh sách mua lại",
			"Phát đơn hàng",
			"Chọn lại",
			"Lấy đơn hàng",
			"Hủy đơn hàng",
			"Xem đơn hàng",
			"Bạn",
			"Thêm sổ đen",
			"Giám định",
			"Danh sách bạn",
			"Sổ đen",
			"Ẩn",
			"Khóa",
			"Sửa",
			"Mời vào nước",
			"Thành",
			"Q.Gia",
			"Xem",
			"Hủy ẩn",
			"Chia thuộc tính",
			"Thăng",
			"Học",
			"Xây",
			"Chủ tướng",
			"Phó tướng",
			"Tạm",
			"Vào bản đồ sự kiện",
			"Rời đi",
			"Pet Khiển",
			"Pet auto",
			"Sư đồ",
			"Nói",
			"Tiếp tục giám định",
			"Thay thuộc tính",
			"Xóa",
			"Thêm",
			"Kích",
			"Vào",
			"Tự động chiến đấu",
			"P.Giải",
			"Phân hủy",
			"Cài khóa an toàn",
			"Sửa khóa an toàn",
			"Hủy khóa an toàn",
			"Cài lại khóa an toàn",
			"Tố cáo",
			"Từ khóa",
			"Đơn hàng",
			"Túi",
			"Làm mới",
			"Gửi",
			"Giao nhiệm vụ",
			"Nhận",
			"Cài lại nhiệm vụ",
			"Online",
			"--",
			"Trước",
			"Lv %U",
			"Trước",
			"Sau",
			"Xem",
			"Xem chiến",
			"Xem thành tựu",
			"Thêm bạn",
			"Mời tổ đội",
			"Xem vật phẩm",
			"Xem nhiệm vụ",
			"Xem quốc gia",
			"Đăng kí điện thoại",
			"Thư đăng kí",
			"T.Tựu",
			"Duy trì",
			"Chat kênh",
			"Cài kênh",
			"Xóa bạn",
			"Dịch chuyển",
			"Hủy sư đồ",
			"Kích khỏi quốc gia",
			"Bổ/Miễn nhiệm chức",
			"Nhường chức quốc vương",
			"Kích khỏi quân đội",
			"Mua nhân vật",
			"Xem thuộc tính",
			"Xem túi",
			"Xem trân thú",
			"Xem kho",
			"Liên hệ người bán",
			"Bái sư",
			"D.Thiếp",
			"Hiển thị",
			"Ẩn",
			"%U ngày",
			"Kích hoạt",
			"Tiêu hao",
			"Bạn",
			"Khiêu chiến",
			"Xem thư",
			"Bình luận"
		};

		// Each element holds the string present when this line runs. If texts were not set yet,
		// every element would be a "T_" placeholder.
		pairs = new String[][]{
			{getText(62), getText(99)},
			{getText(100), getText(101)}
		};

		labels = new String[]{
			getText(126),
			getText(131),
			getText(150),
			getText(145)
		};

		String[] short4 = {
			getText(102),
			getText(103),
			getText(104),
			getText(105),
			getText(106),
			getText(107)
		};
		// The sixth name is a literal, not a table entry, so it does not follow changes to texts.
		factionNames = new String[]{
			getText(108),
			getText(109),
			getText(110),
			getText(111),
			getText(112),
			"Liên bang"
		};
		// Each value is a single bit: two to the power 3 through 7, then 16. The array has six
		// entries, the same count as factionNames.
		flagValues = new int[]{8, 16, 32, 64, 128, 65536};

		String[] short3 = {
			getText(55),
			getText(43),
			getText(4)
		};
		String[] short9 = {
			getText(53),
			getText(44),
			getText(45),
			getText(46),
			getText(47),
			getText(48),
			getText(49),
			getText(50),
			getText(4)
		};
		String[] teamMenuNames = {
			getText(4),
			getText(16),
			getText(18),
			getText(17),
			getText(20),
			getText(19),
			getText(21),
			getText(22),
			getText(35),
			getText(78),
			getText(85),
			getText(126),
			getText(127)
		};
		welcome = "Chào mừng vào game";
	}

	/**
	 * Afterwards the public arrays are null, so code that reads them directly must wait for
	 * cinitclone. getText keeps answering with "T_" placeholders, and getWelcome returns null.
	 */
	public static void clears() {
		texts = null;
		pairs = null;
		labels = null;
		factionNames = null;
		flagValues = null;
		welcome = null;
	}
}
