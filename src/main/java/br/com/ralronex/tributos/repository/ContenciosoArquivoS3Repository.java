/*
 * CRUD access to ContenciosoArquivoS3 records, with a derived lookup returning the record, if any,
 * for a given batch job execution id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContenciosoArquivoS3;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface ContenciosoArquivoS3Repository extends CrudRepository<ContenciosoArquivoS3, Long> {

    Optional<ContenciosoArquivoS3> findByBatchJobExecutionId(Long batchJobExecutionId);
}
