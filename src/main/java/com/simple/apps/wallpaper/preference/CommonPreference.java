/*
 * Holds the wallpaper settings in memory: background color, image and audio paths, scrolling, the
 * Samsung and GIF flags, the selected media list and the transition effect. Color defaults to
 * black, flags default to false and effect defaults to 0. init() and clear() both reset values,
 * but only clear() also resets scrolling and effect.
 */
package com.simple.apps.wallpaper.preference;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Description : bg color, images 의 전반적인 설정저장.
 **/
public class CommonPreference {

    // 배경색
    private int color = Color.BLACK;

    // 배경그림
    private String bgImagePath;

    // 내부 배경그림
    private String internalBgImagePath;

    // 배경음악
    private String bgAudioPath;

    // SCROLLING
    private boolean scrolling;

    // 삼성 단말여부
    private boolean isSamsung;

    // GIF 사용
    private boolean isGif = false;

    // 저장된 미디어리소스
    private ArrayList<MediaObj> prefList;

    // 전환효과
    private int effect = 0;


    public CommonPreference() {
        color = Color.BLACK;
        isGif = false;
    }

    /**
     * Resets every field except scrolling and effect, which keep their current values; use clear()
     * to reset those too.
     */
    public void init() {
        setColor(Color.BLACK);
        setBgImagePath(null);
        setInternalBgImagePath(null);
        setBgAudioPath(null);
        setSamsung(false);
        setGif(false);
        setPrefList(null);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public String getInternalBgImagePath() {
        return internalBgImagePath;
    }

    public void setInternalBgImagePath(String internalBgImagePath) {
        this.internalBgImagePath = internalBgImagePath;
    }

    public String getBgAudioPath() {
        return bgAudioPath;
    }

    public void setBgAudioPath(String bgAudioPath) {
        this.bgAudioPath = bgAudioPath;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isSamsung() {
        return isSamsung;
    }

    public void setSamsung(boolean samsung) {
        isSamsung = samsung;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public ArrayList<MediaObj> getPrefList() {
        return prefList;
    }

    /**
     * Stores the given list reference as is; null is allowed and isFileSelected() treats it as
     * nothing selected.
     */
    public void setPrefList(ArrayList<MediaObj> prefList) {
        this.prefList = prefList;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * 미디어 파일이 1개라도 선택되었으면 true, 아니면 false
     */
    public boolean isFileSelected() {
        // A null list and an empty list both give false; only a list with at least one element
        // gives true.
        if (prefList != null) {
            return prefList.size() == 0 ? false : true;
        }
        return false;
    }

    //데이터 삭제
    public void clear() {
        // Sets all nine fields back to their defaults, so the object matches a freshly constructed
        // one.
        setColor(Color.BLACK);
        setBgImagePath(null);
        setInternalBgImagePath(null);
        setBgAudioPath(null);
        setScrolling(false);
        setSamsung(false);
        setGif(false);
        setPrefList(null);
        setEffect(0);
    }
}
