/*
 * When run, it runs every subscribed Runnable in subscription order on the calling thread;
 * subscriptions are not removed, so each run repeats all of them.
 */
package by.dalviria.shared.observable;

public class RunnableQueue extends ListenerRegistry<Runnable> implements Runnable {

    @Override
    public void run() {
        doAction(new ListenerAction<Runnable>() {
            @Override
            public void doIt(Runnable runnable) {
                runnable.run();
            }
        });
    }
}
