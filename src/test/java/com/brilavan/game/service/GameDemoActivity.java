package com.brilavan.game.service;

import android.app.Activity;

/** 游戏自己的 Activity（HttpService 按类名 GameDemoActivity 识别） */
public class GameDemoActivity extends Activity {
}
