/*
 * Checks the replacement server through ServiceImpl, with a fresh sign-in before each test. It
 * covers product and order paging and counts, creating an order that already exists and then
 * covering or cancelling it, and the login-timeout code for a dropped or unknown token.
 */
package com.galravo.stubs;

import static org.junit.Assert.*;

import android.content.Context;

import com.galravo.app.AppRun;
import com.galravo.base.business.token.StTokenManager;
import com.galravo.base.constant.Order;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.result.AiOrderCreateResult;
import com.galravo.sdk.business.result.AiOrderListCountQueryResult;
import com.galravo.sdk.business.result.AiProductListQueryResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's rules the jobs rest on, asked through the app's own ServiceImpl. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ServiceImpl service = new ServiceImpl(context);
    private ReplacementServer server;

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        StTokenManager.init(context, null);
        // The token is cleared first; a password that differs only in case is refused.
        assertEquals("用户名或密码错误", service.login("agent01", "abc12345", "d", "AC001").getMsg());
        StTokenManager.init(context, service.login("agent01", "Abc12345", "d", "AC001").getToken());
    }

    @After
    public void stopServer() {
        StTokenManager.init(context, null);
        // The token is cleared so later tests start signed out.
        server.stop();
    }

    @Test
    public void pagesAndCounts() {
        AiProductListQueryResult first = service.queryAiProductList(0, 1, "");
        List<String> second = service.queryAiProductList(0, 2, "").getProductList();
        assertEquals(20, first.getProductList().size());
        // Pages hold 20 products, so the total is the full first page plus the second;
        // second.get(0) below needs at least 21.
        assertEquals(first.getTotalCount(), 20 + second.size());
        assertFalse(first.getProductList().contains(second.get(0)));
        List<Order> all = service.queryAiOrderList(0, 1, "", null).getOrderList();
        for (int i = 1; i < all.size(); i++) { // newest first
            // Adjacent createTime values are compared as text.
            assertTrue(all.get(i - 1).getCreateTime().compareTo(all.get(i).getCreateTime()) >= 0);
        }
        assertEquals("TB20240506001", service.queryAiOrderList(0, 1, "张伟", null).getOrderList().get(0).getOrderId());
        // an order recorded here and waiting for upload leaves the server's wait-to-record list and count
        int wait2Record = service.queryAiOrderListCount(null).getWait2RecordCount();
        assertEquals(wait2Record - 1, service.queryAiOrderList(1, 1, "", new long[]{1001}).getTotalCount());
        AiOrderListCountQueryResult counts = service.queryAiOrderListCount(new long[]{1001, 1003, 9999});
        assertEquals(wait2Record - 1, counts.getWait2RecordCount());
        // Of the local ids sent, 1001 is still waiting on the server and is dropped from the
        // count, while 1003 and 9999 come back as ones to delete.
        assertEquals("[1003, 9999]", counts.getNeedDelList().toString());
    }

    @Test
    public void anExistingOrderIsCoveredOrCancelled() {
        String body = "{\"投保基本信息\":{\"投保书流水号\":\"TB20240506001\",\"主险名称\":\"鑫享分红型两全保险\"},\"投保人信息\":{\"投保人姓名\":\"张卫\"}}";
        // The paper serial number matches order 1001, so the server reports it as existing and
        // waits for a cover-or-cancel answer.
        AiOrderCreateResult existing = service.createAiOrder(body);
        assertTrue(existing.isExisted());
        assertEquals("1001 TB20240506001", existing.getOrder().getOrderRecordId() + " " + existing.getOrder().getOrderId());
        // Answer 2 cancels: the pending create is used up, and the new holder name finds no order.
        assertEquals(0, service.coverOrCancelCreateAiOrder(1001, 2).getCode());
        assertEquals("没有待确认的订单", service.coverOrCancelCreateAiOrder(1001, 1).getMsg());
        assertEquals(0, service.queryAiOrderList(0, 1, "张卫", null).getTotalCount());

        assertTrue(service.createAiOrder(body).isExisted());
        // Answer 1 covers: the order now carries the body's product name.
        assertEquals(0, service.coverOrCancelCreateAiOrder(1001, 1).getCode());
        assertEquals("鑫享分红型两全保险", service.queryAiOrderList(1, 1, "张卫", null).getOrderList().get(0).getProductName());

        // a new QR order (投保单号): its id comes back under orderId, a paper one's under serialNo
        AiOrderCreateResult fresh = service.createAiOrder(body.replace("投保书流水号\":\"TB20240506001", "投保单号\":\"P20990101001"));
        assertFalse(fresh.isExisted());
        // A QR order number is new, so the order is created with orderNoType 1 and can be found by
        // its number.
        assertEquals("P20990101001 1", fresh.getOrder().getOrderId() + " " + fresh.getOrder().getOrderNoType());
        assertEquals(fresh.getOrder().getOrderRecordId(), service.queryAiOrderList(1, 1, "P20990101001", null).getOrderList().get(0).getOrderRecordId());
    }

    @Test
    public void aDroppedOrUnknownTokenIsALoginTimeout() {
        assertEquals(0, service.logout().getCode());
        // After logout, the old token gets 2909.
        assertEquals(2909, service.queryAiOrderListCount(null).getCode());
        StTokenManager.init(context, "not-a-token");
        // An unknown token also gets 2909, not a complaint about the empty body.
        assertEquals(2909, service.createAiOrder("{}").getCode());
    }
}
