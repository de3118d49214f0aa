/*
 * Learns a 256-colour palette from a byte array of 3-byte pixels by pulling 256 colour entries
 * toward sampled pixels. quantize runs the steps in the order each needs. train moves the entries
 * at 16x precision, and unbias scales them back to 0..255 and records each entry's position.
 * buildIndex sorts by the middle channel and fills a lookup table, and getPalette then emits the
 * colours. findNearest relies on that sorted order and table, so it only gives meaningful results
 * after buildIndex.
 */
package unnamed;

// Neural-net colour quantizer: learns a 256-entry palette from sampled pixels.
class ColorQuantizer {

    protected byte[] pixels;
    protected int length;

    /**
     * buildIndex fills this with, for each middle-channel value 0..255, the row where findNearest
     * starts searching.
     */
    protected int[] biasIndex = new int[256];
    protected int[] bias = new int[256];
    protected int[] frequency = new int[256];
    protected int[] radPower = new int[32];

    protected int learningRate;
    protected int sampleFactor;
    protected int[][] network;

    public ColorQuantizer(byte[] pixels, int length, int sampleFactor) {
        this.pixels = pixels; // RGB pixels array
        this.length = length; // length of pixels array
        this.sampleFactor = sampleFactor;

        network = new int[256][];

        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] colorWeights = network[i];

            // Entries start on a grey ramp at 16x scale: entry 100 gets (100 << 12) / 256 = 1600,
            // which matches a pixel value of 100 shifted left by 4 in train.
            colorWeights[0] = colorWeights[1] = colorWeights[2] = (i << 12) / 256;

            // Starting at 256, frequency >> 10 is 0 in contest, so an entry does not decay until
            // its count reaches 1024.
            frequency[i] = 256;
            bias[i] = 0;
        }
    }

    public byte[] getPalette() {
        byte[] palette = new byte[256 * 3];
        int[] index = new int[256];

        for (int i = 0; i < 256; i++) {
            // Column 3 holds the index from before the sort, so this maps each original index to
            // its current row, and the palette keeps the pre-sort order.
            index[network[i][3]] = i;
        }

        int k = 0;
        for (int j = 0; j < 256; j++) {
            int i = index[j];

            // Channels are written in input byte order, and values 128..255 become negative bytes
            // with the same bits.
            palette[k++] = (byte) (network[i][0]);
            palette[k++] = (byte) (network[i][1]);
            palette[k++] = (byte) (network[i][2]);
        }

        return palette;
    }

    public void buildIndex() {
        int previousColor = 0;
        int startPos = 0;

        // This is a selection sort on column 1 that swaps row contents, so column 3 moves with its
        // colour.
        for (int i = 0; i < 256; i++) {
            int[] colorWeights = network[i];
            int smallestPos = i;
            int smallestVal = colorWeights[1];

            for (int j = i + 1; j < 256; j++) {
                int[] colorWeights2 = network[j];
                if (colorWeights2[1] < smallestVal) {
                    smallestPos = j;
                    smallestVal = colorWeights2[1];
                }
            }

            int[] colorWeights2 = network[smallestPos];
            if (i != smallestPos) {
                int temp = colorWeights2[0];
                colorWeights2[0] = colorWeights[0];
                colorWeights[0] = temp;

                temp = colorWeights2[1];
                colorWeights2[1] = colorWeights[1];
                colorWeights[1] = temp;

                temp = colorWeights2[2];
                colorWeights2[2] = colorWeights[2];
                colorWeights[2] = temp;

                temp = colorWeights2[3];
                colorWeights2[3] = colorWeights[3];
                colorWeights[3] = temp;
            }

            // When the middle value changes, the old value's slot gets the midpoint of its run,
            // and skipped values point at row i. Example: rows 3..6 hold 40 and row 7 holds 45, so
            // slot 40 gets (3 + 7) >> 1 = 5 and slots 41..44 get 7.
            if (smallestVal != previousColor) {
                biasIndex[previousColor] = (startPos + i) >> 1;
                for (int j = previousColor + 1; j < smallestVal; j++) {
                    biasIndex[j] = i;
                }
                previousColor = smallestVal;
                startPos = i;
            }
        }
        // Closes the last run and points every higher value at row 255.
        biasIndex[previousColor] = (startPos + 255) >> 1;
        for (int j = previousColor + 1; j < 256; j++) {
            biasIndex[j] = 255;
        }
    }

    public void train() {
        if (this.length < 1509) {
            this.sampleFactor = 1;
        }
        learningRate = 30 + ((this.sampleFactor - 1) / 3);
        byte[] p = this.pixels;
        int lengthcount = this.length;
        // Example: 30000 bytes at factor 10 give 1000 samples, with a decay step every 10 samples.
        int samplepixels = this.length / (3 * this.sampleFactor);
        int delta = samplepixels / 100;
        int alpha = 1024;
        int radius = 2048;

        int rad = radius >> 6;

        for (int j = 0; j < rad; j++)
            this.radPower[j] = alpha * (((rad * rad - j * j) * 256) / (rad * rad));

        int step = 0;
        int pos = 0;
        // The step is 3 or 3 times a stride, so each read starts on a pixel boundary. The first
        // stride that does not divide the length wins; for example, 30000 % 499 = 60, giving a
        // step of 1497.
        if (lengthcount < 1509) {
            step = 3;
        } else if ((lengthcount % 499) != 0)
            step = 3 * 499;
        else if ((lengthcount % 491) != 0)
            step = 3 * 491;
        else if ((lengthcount % 487) != 0)
            step = 3 * 487;
        else
            step = 3 * 503;

        int i = 0;
        while (i < samplepixels) {
            int b = (p[pos + 0] & 0xff) << 4;
            int g = (p[pos + 1] & 0xff) << 4;
            int r = (p[pos + 2] & 0xff) << 4;
            int j = contest(b, g, r);

            this.alterSingle(alpha, j, b, g, r);
            if (rad != 0)
                this.alterNeighbours(rad, j, b, g, r);

            pos += step;
            if (pos >= lengthcount)
                pos -= lengthcount;

            i++;
            if (delta == 0)
                delta = 1;
            if (i % delta == 0) {
                // Every delta samples, alpha shrinks by 1/learningRate and radius by 1/30. Once
                // rad reaches 1 or less, neighbours stop moving.
                alpha -= alpha / learningRate;
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1)
                    rad = 0;
                for (j = 0; j < rad; j++)
                    this.radPower[j] = alpha * (((rad * rad - j * j) * 256) / (rad * rad));
            }
        }
    }

    /**
     * Searches outward both ways from biasIndex[g], stopping each direction once the
     * middle-channel gap alone reaches the best Manhattan distance so far, and returns that
     * entry's column 3 (its palette position). With channels in 0..255 every distance is at most
     * 765, which is below the starting 1000, so a result is found.
     */
    public int findNearest(int b, int g, int r) {
        int bestd = 1000;
        int best = -1;
        int i = biasIndex[g];
        int j = i - 1;

        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                int[] colorWeights = network[i];
                int dist = colorWeights[1] - g;
                if (dist >= bestd)
                    i = 256;
                else {
                    i++;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int diff = colorWeights[0] - b;
                    if (diff < 0) {
                        diff = -diff;
                    }
                    dist += diff;
                    if (dist < bestd) {
                        diff = colorWeights[2] - r;
                        if (diff < 0) {
                            diff = -diff;
                        }
                        dist += diff;
                        if (dist < bestd) {
                            bestd = dist;
                            best = colorWeights[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] colorWeights = network[j];
                int dist = g - colorWeights[1];
                if (dist >= bestd)
                    j = -1;
                else {
                    j--;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int diff = colorWeights[0] - b;
                    if (diff < 0) {
                        diff = -diff;
                    }
                    dist += diff;
                    if (dist < bestd) {
                        diff = colorWeights[2] - r;
                        if (diff < 0) {
                            diff = -diff;
                        }
                        dist += diff;
                        if (dist < bestd) {
                            bestd = dist;
                            best = colorWeights[3];
                        }
                    }
                }
            }
        }

        return best;
    }

    public byte[] quantize() {
        train();
        unbias();
        buildIndex();
        return getPalette();
    }

    public void unbias() {
        for (int i = 0; i < 256; i++) {
            // Dropping the 4 extra bits from train returns the weights to 0..255, and column 3
            // records the pre-sort index that getPalette uses.
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }

    /**
     * Pulls entries up to rad - 1 places from i toward the pixel with strength radPower[m] /
     * 262144, where m is the distance. lo and hi keep rows within 0..255.
     */
    protected void alterNeighbours(int rad, int i, int b, int g, int r) {
        int lo = i - rad;
        if (lo < -1)
            lo = -1;
        int hi = i + rad;
        if (hi > 256)
            hi = 256;

        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while ((j < hi) || (k > lo)) {
            int a = this.radPower[(m++)];
            int[] p;
            if (j < hi) {
                p = this.network[(j++)];
                try {
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                } catch (Exception e) {
                }
            }

            if (k > lo) {
                p = this.network[(k--)];
                try {
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Moves the entry alpha / 1024 of the way toward the pixel, so at the starting alpha of 1024
     * it lands exactly on it.
     */
    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] colorWeights = this.network[i];
        colorWeights[0] -= (alpha * (colorWeights[0] - b) / 1024);
        colorWeights[1] -= (alpha * (colorWeights[1] - g) / 1024);
        colorWeights[2] -= (alpha * (colorWeights[2] - r) / 1024);
    }

    /**
     * Finds both the nearest entry by Manhattan distance and the nearest after subtracting bias >>
     * 12, and returns the latter. The nearest entry gains 64 frequency and loses 65536 bias, which
     * adds 16 to its later biased distance. Every entry decays frequency by 1/1024 into its bias.
     */
    protected int contest(int b, int g, int r) {
        int bestd = 2147483647;
        int bestbiasd = 2147483647;
        int bestpos = -1;
        int bestbiaspos = bestpos;

        for (int i = 0; i < 256; i++) {
            int[] colorWeights = this.network[i];
            int dist = colorWeights[0] - b;
            if (dist < 0)
                dist = -dist;
            int difference = colorWeights[1] - g;
            if (difference < 0)
                difference = -difference;
            dist += difference;
            difference = colorWeights[2] - r;
            if (difference < 0)
                difference = -difference;
            dist += difference;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            int biasdist = dist - (this.bias[i] >> 12);
            if (biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            int betafreq = this.frequency[i] >> 10;
            this.frequency[i] -= betafreq;
            this.bias[i] += (betafreq << 10);
        }
        this.frequency[bestpos] += 64;
        this.bias[bestpos] -= 65536;

        return bestbiaspos;
    }
}
