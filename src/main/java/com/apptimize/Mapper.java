/*
 * A query stage in which acceptExperiment picks the variant id for each experiment, accept records
 * each variant as it passes, and isSelected tells whether that variant is the picked one. Both
 * accept methods always return true, so this stage filters nothing itself. setPipeline must come
 * first, because select reads the user id from the pipeline.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

// Assigns the user to one variant of each experiment: a hash of the user id and the experiment id
// picks a bucket, and the variants share the buckets by weight. The same user gets the same variant.
class Mapper extends MatchCriteria {
    private Pipeline pipeline;
    private Long selectedId;
    private Experiment variant;

    void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public boolean acceptExperiment(ExperimentDefinition definition) {
        variant = null;
        selectedId = select(definition.getVariants());
        return true;
    }

    @Override
    public boolean accept(Experiment variant) {
        this.variant = variant;
        return true;
    }

    boolean isSelected() {
        return variant != null && selectedId != null && selectedId == variant.getId();
    }

    private Long select(List<Experiment> variants) {
        // Negative weights count as zero. With no variants, or all weights zero, no variant is
        // selected.
        long total = 0;
        for (Experiment candidate : variants) {
            total += Math.max(0, candidate.getWeight());
        }
        if (total == 0) {
            return null;
        }
        CRC32 hash = new CRC32();
        hash.update((pipeline.getUserId() + ":" + variants.get(0).getExperimentId()).getBytes(StandardCharsets.UTF_8));
        // For example, weights 1 and 3 give a total of 4, and a hash of 6 gives bucket 2. The
        // bucket survives subtracting 1, then goes negative after subtracting 3, so the second
        // variant is picked.
        long bucket = hash.getValue() % total;
        for (Experiment candidate : variants) {
            bucket -= Math.max(0, candidate.getWeight());
            if (bucket < 0) {
                return candidate.getId();
            }
        }
        return null;
    }
}
