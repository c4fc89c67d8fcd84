package xyz.dranerex.knockapplauncher.knockview;

/**
 * Told of each knock on a KnockView, with the whole code knocked so far, and of a long press.
 */
public interface KnockListener {
    void onKnock(String knocks);

    boolean onLongClick();
}
