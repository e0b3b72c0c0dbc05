/*
 * Contract for the JDBC queries that InscricaoCreditoDividaAtivaRepository takes on.
 * InscricaoCreditoDividaAtivaCustomRepositoryImpl binds its own parameter names, so these @Param
 * names are not what reaches the SQL.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface InscricaoCreditoDividaAtivaCustomRepository {

    List<InscricaoDividaAtivaDTO> findLancamentos(@Param("entidade") Long entidade, @Param("idPessoa") Long idPessoa,
            @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    List<InscricaoCreditoDividaAtivaMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
            @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

}
