package br.com.ralronex.tributos.batch.boletoregistrado;

import org.springframework.batch.core.partition.support.Partitioner;

/**
 * Holds the partitioner type the registered-boleto master step is wired with, so the step asks
 * for this job's partitioner and not for any Partitioner bean of the context.
 */
public final class BoletoRegistradoBatchPartitionerHolder {

    private BoletoRegistradoBatchPartitionerHolder() {
    }

    /** The partitioner of the registered-boleto job (BoletoRegistradoRangePartitioner). */
    public interface Type extends Partitioner {
    }
}
