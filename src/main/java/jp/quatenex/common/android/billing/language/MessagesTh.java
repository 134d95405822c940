/*
 * Supplies Thai text for the billing flow's numbered error codes and purchase states, with each
 * method returning a fixed string literal. Error getters mostly forward to shared helpers: the
 * try-again text for 101, 122, 199, 201 and 299, the network text for 291, the failed and canceled
 * texts for 301/442 and 302/443, and the order-history text for 399, 401, 492, 493 and 499. Unlike
 * the other three language classes shown, this one is public and so is reachable from outside its
 * package. It holds no state, so results do not depend on call order.
 */
package jp.quatenex.common.android.billing.language;

public class MessagesTh implements Messages {

    public String getErrorNetwork() {
        // The CR LF pair breaks the message into two lines.
        return "มีปัญหาด้านเครือข่าย\r\nกรุณาตรวจสอบการเชื่อมต่อกับเครือข่ายเพื่อทดลองใหม่อีกครั้ง";
    }
    
    public String getErrorTryAgain() {
        // The space before the CR LF is part of the returned string.
        return "ระบบขัดข้อง \r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "สามารถสั่งซื้อได้เพียงครั้งละ 1 รายการเท่านั้น";
    }

    @Override
    public String getError121() {
        // Code 121 has its own wording here, distinct from getErrorTryAgain, so the two are edited
        // separately.
        return "เกิดข้อผิดพลาด โปรดลองใหม่อีกครั้งในภายหลัง";
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    @Override
    public String getError199() {
        return getErrorTryAgain();
    }

    @Override
    public String getError201() {
        return getErrorTryAgain();
    }

    @Override
    public String getError291() {
        return getErrorNetwork();
    }
    
    @Override
    public String getError292() {
        return "เซิร์ฟเวอร์ขัดข้อง\r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
    }
    
    @Override
    public String getError293() {
        return "กรุณาล็อกอินเพื่อดำเนินการต่อ";
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    @Override
    public String getError301() {
        return getPurchaseFailed();
    }
    
    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError399() {
        return getCheckOrderList();
    }

    @Override
    public String getError401() {
        return getCheckOrderList();
    }

    @Override
    public String getError442() {
        return getPurchaseFailed();
    }
    
    @Override
    public String getError443() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError491() {
        // Two lines joined by CR LF; only code 491 returns this text.
        return "กรุณาตรวจสอบการเชื่อมต่อกับเครือข่าย\r\nหากพบรายการที่ผิดปกติ กรุณาติดต่อแจ้งได้ที่หน้า 'ความช่วยเหลือ'";
    }

    @Override
    public String getError492() {
        return getCheckOrderList();
    }

    @Override
    public String getError493() {
        return getCheckOrderList();
    }

    @Override
    public String getError499() {
        return getCheckOrderList();
    }
    
    public String getCheckOrderList() {
        // Three CR LF pairs give four lines, and five error codes share this text.
        return "ไม่สามารถชำระเงินได้\r\nกรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\nหากพบสิ่งผิดปกติ\r\nกรุณาติดต่อที่หน้า 'ความช่วยเหลือ'";
    }

    @Override
    public String getError599() {
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "การชำระเงินสำเร็จ";
    }
    
    public String getPurchaseFailed() {
        return "ขออภัย ระบบไม่สามารถทำการชำระเงินได้\r\nกรุณาลองใหม่อีกครั้ง";
    }
    
    public String getPurchaseCanceled() {
        return "ยกเลิกการชำระเงิน";
    }

    @Override
    public String getPurchasing() {
        // Ends in three ASCII periods where the Korean and Chinese classes use a single ellipsis
        // character.
        return "กำลังจัดซื้อ...";
    }

}
