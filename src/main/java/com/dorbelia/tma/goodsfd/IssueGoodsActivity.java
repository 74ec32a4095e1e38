/*
 * Shows the goods issue layout with no further logic.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.os.Bundle;

public class IssueGoodsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_goods);
    }
}
