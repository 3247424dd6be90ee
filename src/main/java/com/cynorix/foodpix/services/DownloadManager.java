/*
 * Downloads queued products on two background threads, ordered by how close each product is to the
 * one being viewed. addProduct queues a product with priority 0, and workers will not take
 * anything while an unranked node is at the head. updateQueue must therefore run for downloads to
 * start, and again whenever the viewed product changes. Each worker takes the head, syncs it
 * through StorageService, blocks until the listener reports, then marks the product synced, which
 * CacheManager.getImage polls for. nodesLock guards the queue. clear stops the workers, empties
 * the queue and drops the shared instance.
 */
package com.cynorix.foodpix.services;

import android.content.Context;
import android.util.Log;

import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Section;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager {
    private static DownloadManager mInstance;
    private static final int NUMBER_OF_WORKERS = 2;
    /**
     * A lower value is downloaded first. 0 is left for products not ranked yet.
     */
    private static final int PRIORITY_SAME_PRODUCT = 1;
    private static final int PRIORITY_PRODUCT_NEXT_TO = 2;
    private static final int PRIORITY_SAME_SECTION = 3;
    private static final int PRIORITY_OTHER = 4;

    /**
     * Workers stop at their next check of running. One busy with a download first waits for it to
     * report back.
     */
    public static void clear() {
        if (mInstance != null) {
            mInstance.finish();
            synchronized (mInstance.nodesLock) {
                mInstance.nodes.clear();
            }
        }
        mInstance = null;
    }

    public static DownloadManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DownloadManager(context);

        return mInstance;
    }

    private class Node {
        private Product mProduct;
        private int mPriority;

        /**
         * Priority stays 0 until updateQueue ranks the node.
         */
        private Node(Product product) {
            mProduct = product;
        }

        private void download(StorageService.SyncListener listener) {
            StorageService.getInstance(mContext).syncProduct(mProduct.getRestaurantId(), mProduct.getId(), listener);
        }

        private Product getProduct() {
            return mProduct;
        }

        public int getPriority() {
            return mPriority;
        }

        public void setPriority(int priority) {
            mPriority = priority;
        }
    }

    private class Worker extends Thread {
        /**
         * Volatile so that a finish call from another thread is seen by the loop.
         */
        private volatile boolean running = true;

        private void finish() {
            running = false;
        }

        @Override
        public void run() {
            // running is only checked between downloads and while idle, never during one.
            while (running) {
                // nodes with priority 0 have not been ranked by updateQueue yet
                while (!hasRankedNode()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("DownloadManager", e.getMessage(), e);
                    }

                    if (!running)
                        return;
                }

                Node n = null;

                // Under the lock, because updateQueue can swap in a new queue at any time.
                synchronized (nodesLock) {
                    // Can return null if another worker took the node after the check above, which
                    // released the lock.
                    n = nodes.poll();
                }

                if (n != null) {
                    // The atomic flag lets the anonymous listener, on another thread, clear it. The
                    // worker sleeps in 100 ms steps until the download reports back.
                    final AtomicBoolean wait = new AtomicBoolean(true);
                    final Node finalN = n;

                    // If onFinish is never called, this worker stays in the wait loop below and
                    // takes no more nodes.
                    n.download(new StorageService.SyncListener() {
                        @Override
                        public void onFinish(StorageService.StorageSyncStatus status) {
                            wait.set(false);
                            // The product is marked synced whatever status is reported.
                            finalN.getProduct().setSync(true);
                        }
                    });

                    while (wait.get()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.e("DownloadManager", e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    private Worker[] workers;

    /**
     * A separate final lock is needed because updateQueue reassigns nodes. Locking on the queue
     * itself would lock different objects before and after a swap.
     */
    private final Object nodesLock = new Object();
    private PriorityQueue<Node> nodes;
    private Context mContext;

    public DownloadManager(Context context) {
        mContext = context;

        // Ascending by priority, so the head is the most urgent node, or an unranked one with
        // priority 0.
        nodes = new PriorityQueue<>(10, new Comparator<Node>() {
            @Override
            public int compare(Node lhs, Node rhs) {
                return lhs.getPriority() - rhs.getPriority();
            }
        });

        // Workers start here and begin polling at once, idling until a ranked node appears.
        workers = new Worker[NUMBER_OF_WORKERS];

        for (int i = 0; i < NUMBER_OF_WORKERS; i++) {
            workers[i] = new Worker();
            workers[i].start();
        }
    }

    /**
     * Unranked nodes sort ahead of all ranked ones. With priorities {0, 2}, for example, the head
     * is 0, this returns false, and nothing downloads until updateQueue runs.
     */
    private boolean hasRankedNode() {
        synchronized (nodesLock) {
            return nodes.size() != 0 && nodes.peek().getPriority() != 0;
        }
    }

    /**
     * No duplicate check: adding a product twice queues two nodes and downloads it twice.
     */
    public void addProduct(Product product) {
        synchronized (nodesLock) {
            nodes.add(new Node(product));
        }
    }

    public void finish() {
        for (int i = 0; i < NUMBER_OF_WORKERS; i++)
            workers[i].finish();
    }

    /**
     * Changing priorities in place would not reorder a PriorityQueue, so every node is re-ranked
     * and copied into a new queue. For viewed product P whose section gives A as previous and B as
     * next, P gets 1, A and B get 2, other products of the section 3, and the rest 4. Nodes
     * already taken by workers are not affected.
     */
    public void updateQueue(Section section, Product product) {
        synchronized (nodesLock) {
            PriorityQueue<Node> q = new PriorityQueue<>(10, new Comparator<Node>() {
                @Override
                public int compare(Node lhs, Node rhs) {
                    return lhs.getPriority() - rhs.getPriority();
                }
            });

            for (Node node : nodes) {
                if (node.getProduct().equals(product))
                    node.setPriority(PRIORITY_SAME_PRODUCT);
                else if (node.getProduct().equals(section.getNextProduct(product)) ||
                        node.getProduct().equals(section.getPreviousProduct(product)))
                    node.setPriority(PRIORITY_PRODUCT_NEXT_TO);
                else if (section.getProducts().contains(node.getProduct())) {
                    node.setPriority(PRIORITY_SAME_SECTION);
                } else
                    node.setPriority(PRIORITY_OTHER);

                q.add(node);
            }

            nodes = q;
        }
    }
}
