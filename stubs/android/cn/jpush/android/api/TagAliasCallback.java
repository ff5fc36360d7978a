/* Stand-in for the JPush SDK's TagAliasCallback: the answer to JPushInterface.setAliasAndTags. */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Receives the outcome of {@link JPushInterface#setAliasAndTags}; code 0 means the alias and
 * tags were stored.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
