/*
 * Chain of responsibility for lock replies given as hex strings. Each handler compares the start
 * of the reply with its action code. On a match it handles the reply and stops; otherwise the
 * reply moves on, and it is dropped after the last handler.
 */
package com.norbero.bluetooth.blelibrary.dispose;

/**
 * 锁回复的处理链：回复交给 action() 为其开头的处理者，否则往下传。
 */
public abstract class BaseHandler {

    private BaseHandler next;

    /** 接上下一个处理者，返回它以便连写 */
    public BaseHandler setNext(BaseHandler next) {
        this.next = next;
        // Returning next, not this, lets calls be chained to append one handler after another.
        return next;
    }

    public void handlerRequest(String hex, int state) {
        // The prefix match is case-sensitive, so the codes must use the same hex case as the
        // caller.
        if (hex.startsWith(action())) {
            handler(hex, state);
        } else if (next != null) {
            next.handlerRequest(hex, state);
        }
    }

    protected abstract void handler(String hex, int state);

    protected abstract String action();
}
