package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

/**
 * 右边SIDE部分的回调接口监听
 */
interface OnTouchingLetterChangeListener {

    /***
     * 输入的索引
     * @param index 索引名
     */
    void onTouchingLetterChanged(String index);

}
