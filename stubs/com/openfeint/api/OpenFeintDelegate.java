// Stand-in for the OpenFeint SDK's delegate (online leaderboard service, not rebuilt).
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
