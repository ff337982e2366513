// Stand-in for recyclerview-animators' AnimateViewHolder (not served in a usable form here): the
// marker interface the app's view holders implement; they define none of its methods.
package jp.wasabeef.recyclerview.animators.holder;

public interface AnimateViewHolder {
}
