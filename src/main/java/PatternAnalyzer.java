/*
 * Breaks a list of card ranks into pattern tables: ranksByCount groups ranks by how often they
 * occur, and singleRuns, pairRuns and tripleRuns list the start ranks of consecutive runs of each
 * length. classifyRuns fills these tables from a list in which equal ranks sit next to each other.
 * When given a PatternSpec, update first takes the cards that pattern uses out of input, leaves
 * the rest in result, and then classifies result. With a null descriptor, result is simply a copy
 * of input. Callers read the public tables directly after classification.
 */
import java.util.Vector;

public final class PatternAnalyzer {
    /**
     * ranksByCount[n] holds ranks found exactly n times in a row; index 5 gets 16 when 16 and 17
     * both appear once, and index 0 is never filled.
     */
    public Vector[] ranksByCount = new Vector[6]; 
    public Vector[] singleRuns = new Vector[8]; 
    public Vector[] pairRuns = new Vector[8];  
    public Vector[] tripleRuns = new Vector[5]; 

    public PatternSpec descriptor = null; 

    /**
     * The input ranks that remain after update has removed the descriptor's cards.
     */
    public Vector result;                 
    
    /**
     * Ranks the descriptor consumes, used up from the last element as matches are found.
     */
    private Vector pending;               
    private Vector input;                 
    
    /**
     * Leaves result, pending and input null, so an object built this way supports classifyRuns but
     * not update.
     */
    public PatternAnalyzer() {
        int i;

        for (i = 0; i < ranksByCount.length; i++) {
            ranksByCount[i] = new Vector();
        }
        for (i = 0; i < singleRuns.length; i++) {
            singleRuns[i] = new Vector();
        }
        for (i = 0; i < pairRuns.length; i++) {
            pairRuns[i] = new Vector();
        }
        for (i = 0; i < tripleRuns.length; i++) {
            tripleRuns[i] = new Vector();
        }
    }
    
    public PatternAnalyzer(PatternSpec descriptor, Vector input) {
        int i;

        pending = new Vector();
        this.input = new Vector();
        result = new Vector();

        this.descriptor = descriptor;

        for (i = 0; i < ranksByCount.length; i++) {
            ranksByCount[i] = new Vector();
        }
        for (i = 0; i < singleRuns.length; i++) {
            singleRuns[i] = new Vector();
        }
        for (i = 0; i < pairRuns.length; i++) {
            pairRuns[i] = new Vector();
        }
        for (i = 0; i < tripleRuns.length; i++) {
            tripleRuns[i] = new Vector();
        }
        
        this.input = input;

        if (descriptor == null) { 
            for (i = 0; i < input.size(); i++) {
                result.addElement(input.elementAt(i));
            }
        }
    }

   /**
     * 
     * 计算运行
     * @param   input
     */
    public final void classifyRuns(Vector input) {
        int rank, count, temp;
        Vector[] runRanks = new Vector[3];        
        int jokers;

        count = 0;

        // 按序收集相同点数的牌(逐组计数)
        for (int i = 0; i < input.size(); i += count) {
            rank = VectorInts.intAt(input, i); // 取出input vector里的第i个int 
            // The outer loop advances by count, so only adjacent equal ranks are grouped: input
            // 5,5,7,5 puts 5 in ranksByCount[2] and 5 again in ranksByCount[1].
            count = 1;
            // 计算相同点数的牌的数目
            if (i + 1 < input.size()) {
                do {
                    if (rank == VectorInts.intAt(input, i + count)) {
                        count++;
                        if ((i + count) >= input.size()) {
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            } 
            // count 目前为 input里rank(point)的个数
            ranksByCount[count].addElement(new Integer(rank));
        }

        // 判断王炸
        jokers = 0;
        // Only single copies are counted, so the pair is recorded in ranksByCount[5] only when 16
        // and 17 each appear once.
        for (int i = 0; i < ranksByCount[1].size(); i++) {
            temp = VectorInts.intAt(ranksByCount[1], i);
            if (temp == 16 || temp == 17) {
                jokers++;
            }
        }

        if (jokers == 2) {
            ranksByCount[5].addElement(new Integer(16));
        }

        // 3个vector存放去除了2和大小王的脚牌
        for (int i = 0; i < 3; i++) {
            runRanks[i] = new Vector();
            // 收集至少出现i+1次的点数，按升序插入
            for (int j = i + 1; j < 4; j++) {
                // For example, 3,3,4,4,4,5 gives runRanks {3,4,5}, {3,4} and {4}; a rank seen four
                // times joins all three lists.
                if (ranksByCount[j].size() > 0) {
                    for (int k = 0; k < ranksByCount[j].size(); k++) {
                        rank = VectorInts.intAt(ranksByCount[j], k);
                        if (rank == 15 || rank == 16 || rank == 17) {
                            continue;
                        }
                        // Ascending insertion sort; equal ranks go after existing ones, though
                        // each rank enters a given runRanks list only once.
                        for (temp = 0; temp < runRanks[i].size(); temp++) {
                            if (rank >= VectorInts.intAt(runRanks[i], temp)) {
                                continue;
                            }
                            break;
                        }
                        runRanks[i].insertElementAt(ranksByCount[j].elementAt(k),
                                temp);
                    }
                }
            }
        }

        if (runRanks[0].size() > 0) {
            // singleRuns[i] collects start ranks of runs of i+5 consecutive singles; for example
            // ranks 3..8 yield 3 and 4 in singleRuns[0] and 3 in singleRuns[1].
            for (int i = 0; i < singleRuns.length; i++) {
                // The bound keeps index j+i+4 inside the list; after a gap at offset k, the next
                // start tried is j+k, because every start before it would reach the same gap.
                for (int j = 0; j < runRanks[0].size() - 4 - i; j++) {
                    count = VectorInts.intAt(runRanks[0], j);
                    boolean flag = true;
                    for (int k = 1; k < i + 5; k++) {
                        if ((VectorInts.intAt(runRanks[0], j + k) - count) != k) {
                            flag = false;
                            j += k;
                            j--;
                            break;
                        }
                    }

                    if (flag) {
                        singleRuns[i].addElement(new Integer(count));
                    } 
                }
                // If there is no run of this length there can be no longer one, so the scan stops
                // here.
                if (singleRuns[i].size() == 0) {
                    break;
                }
            }
        }

        if (runRanks[1].size() > 0) {
            // pairRuns[i] collects start ranks of i+3 consecutive pairs.
            for (int i = 0; i < pairRuns.length; i++) {
                // Same scan for runs of length i+3, so the bound becomes size-2-i.
                for (int j = 0; j < runRanks[1].size() - 2 - i; j++) {
                    count = VectorInts.intAt(runRanks[1], j);
                    boolean flag = true;
                    for (int k = 1; k < i + 3; k++) {
                        if ((VectorInts.intAt(runRanks[1], j + k) - count) != k) {
                            flag = false;
                            j += k;
                            j--;
                            break;
                        }
                    }

                    if ( flag) {
                        pairRuns[i].addElement(new Integer(count));
                    }
                }
                if (pairRuns[i].size() == 0) {
                    break;
                }
            }
        }

        if (runRanks[2].size() > 0) {
            // tripleRuns[i] collects start ranks of i+2 consecutive triples.
            for (int i = 0; i < tripleRuns.length; i++) {
                // Same scan for runs of length i+2, so the bound becomes size-1-i.
                for (int j = 0; j < runRanks[2].size() - 1 - i; j++) {
                    count = VectorInts.intAt(runRanks[2], j);
                    boolean flag = true;
                    for (int k = 1; k < i + 2; k++) {
                        if ((VectorInts.intAt(runRanks[2], j + k) - count) != k) {
                            flag = false;
                            j += k;
                            j--;
                            break;
                        }
                    }
                    if (flag) {
                        tripleRuns[i].addElement(new Integer(count));
                    }

                }
                if (tripleRuns[i].size() == 0) {
                    break;
                }
            }
        }
    }

   /**
     * 
     * 从input中去除descriptor描述的牌，结果存入result并重新分析
     */
	public final void update() {
        int rank;

        if (descriptor != null) {

            // result is rebuilt on each call that has a descriptor.
            result.removeAllElements();

            // 创建一个待匹配的牌vector!!!
            if (descriptor.kind == 1) {
                for (int i = 0; i < descriptor.count; i++) {
                    pending.addElement(new Integer(descriptor.base + i));
                }
            } else if (descriptor.kind == 2) {
                for (int i = 0; i < descriptor.count / 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        pending.addElement(new Integer(descriptor.base + i));
                    }
                }
            } else if (descriptor.kind == 3) {
                for (int i = 0; i < descriptor.count / 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        pending.addElement(new Integer(descriptor.base + i));
                    }
                }
            } else if (descriptor.kind == 4) {
                // Kinds 4 and 5 both take four copies of base, and kind 6 takes 16 and 17.
                for (int i = 0; i < 4; i++) {
                    pending.addElement(new Integer(descriptor.base));
                }
            } else if (descriptor.kind == 5) {
                for (int i = 0; i < 4; i++) {
                    pending.addElement(new Integer(descriptor.base));
                }
            } else if (descriptor.kind == 6) {
                pending.addElement(new Integer(16));
                pending.addElement(new Integer(17));
            }

            // All of extraValues is appended whenever extraCount is nonzero, whatever extraCount's
            // actual value is.
            if (descriptor.extraCount != 0 && descriptor.extraValues != null) {
                for (int i = 0; i < descriptor.extraValues.length; i++) {
                    pending.addElement(new Integer(descriptor.extraValues[i]));
                }
            }

        }
        if (pending.size() > 0) {
            // Without extras, pending is already ascending as built, so only the extra case is
            // re-sorted, with the same insertion used in classifyRuns, to keep the largest rank
            // last.
            if (descriptor.extraCount != 0) { 
                Vector temp = new Vector();
                for (int i = 0; i < pending.size(); i++) {
                    rank = VectorInts.intAt(pending, i);
                    int j;
                    for (j = 0; j < temp.size(); j++) {

                        if (rank >= VectorInts.intAt(temp, j)) {
                            continue;
                        }
                        break;
                    }
                    temp.insertElementAt(new Integer(rank), j);
                }
                pending = temp;
            }

            // pending is matched from its largest end, so removal works card by card when input
            // runs from high to low: input 9,8,8,7 with pending 7,8 keeps 9, drops the first 8,
            // keeps the second 8 and drops 7, leaving 9,8.
            for (int i = 0; i < input.size(); i++) {
                rank = VectorInts.intAt(input, i);

                // Once pending is empty, the -1 sentinel lets every remaining card pass into
                // result.
                if (rank != (pending.size() > 0 ? VectorInts
                        .intAt(pending, pending.size() - 1) : -1)) {
                    result.addElement(new Integer(rank));
                } else {
                    pending.removeElementAt(pending.size() - 1);
                }
            }
        }
        // This also runs when descriptor is null, on the copy the constructor made; ranksByCount is
        // never cleared, so repeated calls accumulate entries.
        classifyRuns(result);

    }
}
