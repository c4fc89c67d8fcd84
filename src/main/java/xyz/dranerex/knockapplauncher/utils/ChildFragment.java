/*
 * Defines a nested-screen contract: a title, a parent link, and back-press handling that reports
 * whether the press was consumed.
 */
package xyz.dranerex.knockapplauncher.utils;

public interface ChildFragment {
    String getTitle();

    ChildFragment getParent();

    boolean onBackPressed();

    boolean hasParent();
    void setParent(Object parent);
}
