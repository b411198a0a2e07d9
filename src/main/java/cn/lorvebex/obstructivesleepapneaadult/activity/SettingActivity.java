/*
 * Shows the settings menu and routes each row, by view id in onClick, to its screen or dialog:
 * account info, cache clearing, email contact, about, instructions and logout. The cache size
 * label is computed when the screen is created and again after a confirmed clear, so it reflects
 * the cleared state. Logout sets the shared ConstantUtil.thisActivityClose flag before finishing.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.CatchFileTool;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setNavigationTitle(getResources().getString(R.string.setting_title));
        initNavigationBack();
        initAction();
        updateCacheSize();
    }

    /**
     * Reads the size through CatchFileTool on each call and looks the label up again instead of
     * keeping it in a field.
     */
    private void updateCacheSize() {
        //缓存大小
        TextView item2Detail = findViewById(R.id.setting_item2_detail);
        String totalCacheSize = CatchFileTool.getTotalCacheSize(this);
        item2Detail.setText(totalCacheSize);
    }

    private void initAction() {
        findViewById(R.id.setting_item1).setOnClickListener(this);
        findViewById(R.id.setting_item2).setOnClickListener(this);
        findViewById(R.id.setting_item3).setOnClickListener(this);
        findViewById(R.id.setting_item4).setOnClickListener(this);
        findViewById(R.id.setting_item6).setOnClickListener(this);
        findViewById(R.id.setting_button_quit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_item1:
                //账户信息
                startActivity(new Intent(this, SettingAccountActivity.class));
                break;
            case R.id.setting_item2:
                //清除缓存
                AlertUtil.showClearCatch(this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        CatchFileTool.clearAllCache(SettingActivity.this);
                        updateCacheSize();
                    }
                });
                break;
            case R.id.setting_item3:
                //邮箱咨询
                AlertUtil.showEmail(this);
                break;
            case R.id.setting_item4:
                //关于我们
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.setting_item6:
                //使用说明
                startActivity(new Intent(this, InstructionsActivity.class));
                break;
            case R.id.setting_button_quit:
                //退出
                ConstantUtil.thisActivityClose = true;
                finish();
                break;
        }
    }
}
