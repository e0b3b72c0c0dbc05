/*
 * The contract every record-type maintenance service follows: a routing key, a paged search
 * bounded by dates with an optional filter text, and a batch update that returns the DTOs to show
 * back.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ManutencaoArquivoSimAmService<T> {
	 TipoRegistroSimAm getTipoRegistroSimAm();
	 Page<T> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable);
	 List<T> updateAll(List<T> arquivos);
}
