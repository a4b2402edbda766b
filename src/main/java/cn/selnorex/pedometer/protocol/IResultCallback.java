package cn.selnorex.pedometer.protocol;

/**
 * Protocol communicate result callback interface
 */
public interface IResultCallback {
    /**
     * communicate event success
     *
     * @param  leaf return leaf object
     */
    public void onSuccess(Leaf leaf);
    /**
     * communicate event faild
     *
     * @param  leaf return leaf object
     */
    public void onFaild(Leaf leaf);
}
