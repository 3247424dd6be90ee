/*
 * Keeps up to ten product images in memory, keyed by image path, in a thread-safe priority queue
 * ordered by last use, so the head is always the least recently used. getImage either moves a
 * cached node to the back with a fresh time stamp, or evicts the head when the cache is full. It
 * then waits up to ten seconds for the product to be synced, decodes its file and caches the
 * result. getInstance creates the shared instance lazily, and clear drops it so the next call
 * starts empty.
 */
package com.cynorix.foodpix.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynorix.foodpix.model.Product;
import com.cynorix.gfxlite.shapes.Image;
import com.cynorix.gfxlite_android.utils.GFXBitmap;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {
    private static CacheManager mInstance;

    public static void clear() {
        mInstance = null;
    }

    public static CacheManager getInstance() {
        if (mInstance == null)
            mInstance = new CacheManager();

        return mInstance;
    }

    /**
     * Two nodes are equal when their paths are equal, whatever their images are, which is what
     * queue removal relies on.
     */
    private class Node {
        private long mLastTimeUsed;
        private String mPath;
        private Image mImage;

        /**
         * Leaves mImage null. It is only called from the bitmap constructor below.
         */
        public Node(String path) {
            mLastTimeUsed = System.currentTimeMillis();
            mPath = path;
        }

        public Node(String path, Bitmap bitmap) {
            this(path);

            // The bitmap is wrapped and rotated 180 degrees about Z once, when it is cached, so
            // cache hits return it ready to use.
            mImage = new Image(new GFXBitmap(bitmap), 1.44f);
            mImage.rotateZ(180.0f);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Node node = (Node) o;

            return !(mPath != null ? !mPath.equals(node.mPath) : node.mPath != null);

        }

        public Image getImage() {
            return mImage;
        }

        public String getPath() {
            return mPath;
        }

        @Override
        public int hashCode() {
            return mPath != null ? mPath.hashCode() : 0;
        }

        public void use() {
            mLastTimeUsed = System.currentTimeMillis();
        }
    }

    // The scene loader and the neighbours' preloader look images up at the same time, so the
    // queue is a thread-safe one.
    private PriorityBlockingQueue<Node> nodes;
    /**
     * Used as the queue's initial capacity too. The queue itself is unbounded, and getImage
     * enforces the limit.
     */
    private final int MAX_SIZE = 10;

    public CacheManager() {
        nodes = new PriorityBlockingQueue<>(MAX_SIZE, new Comparator<Node>() {
            @Override
            public int compare(Node lhs, Node rhs) {
                // The oldest time sorts first, so poll removes the least recently used node.
                return (int) (lhs.mLastTimeUsed - rhs.mLastTimeUsed);
            }
        });
    }

    public Image getImage(Product product) {
        boolean loaded = false;

        // check if in cache
        Image image = null;
        // Linear scan by path; the cache holds at most ten nodes.
        for (Node node : nodes) {
            if (node.getPath().equals(product.getImagePath())) {
                // Taken out and put back so the queue orders it by its new use time.
                nodes.remove(node);
                node.use();
                nodes.add(node);
                image = node.getImage();
                loaded = true;
                break;
            }
        }

        if (!loaded) {
            // erase least recently used
            if (nodes.size() >= MAX_SIZE)
                nodes.poll();

            // A hundred sleeps of 100 ms cap the wait at ten seconds. A timeout or interrupt
            // returns null after a node may already have been evicted.
            int counter = 0;
            while (!product.isSync()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return null;
                }

                if (++counter == 100)
                    return null;
            }

            // load
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // The file is only read once DownloadManager has marked the product synced, which the
            // loop above waits for.
            Bitmap b = BitmapFactory.decodeFile(StorageService.getPathFromFoodpixDirectoryForFile(product.getImagePath()), options);

            Node n = new Node(product.getImagePath(), b);
            // The new node carries the current time, so it sorts last and is evicted last.
            nodes.add(n);

            image = n.getImage();
        }

        return image;
    }
}
