/*
 * Serves paged movement listings, paged summaries and a summary total for tax movements. Each
 * validates the date window first, then delegates to the custom repository together with a
 * classpath SQL resource path. For CADUCIDADE the final date must be at least five years back. For
 * any other type, including a null type, the initial date must fall within the last five years.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.MovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.ResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.TotalResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.enums.TipoMovimentacaoTributo;
import br.com.ralronex.tributos.params.MovimentacaoTributoParams;
import br.com.ralronex.tributos.repository.MovimentacaoTributoCustomRepository;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class MovimentacaoTributoService {

    private static final String DATE_FORMAT_PATTERN = "dd/MM/yyyy";
    /**
     * Classpath SQL resources given to the repository. The summary resource is shared by
     * getResumos and getTotalResumo.
     */
    private static final String CONSULTA_MOVIMENTACOES_DEDUCOES = "br/com/ralronex/tributos/repository/cancelamento/find-movimentacoes.sql";
    private static final String CONSULTA_RESUMO_DEDUCOES = "br/com/ralronex/tributos/repository/cancelamento/resumo-deducoes.sql";

    private final MovimentacaoTributoCustomRepository movimentacaoTributoCustomRepository;

    public Page<MovimentacaoTributoDTO> findMovimentacoes(MovimentacaoTributoParams params, Pageable pageable) {
        validateMovimentacaoTributoParams(params);
        return movimentacaoTributoCustomRepository.findMovimentacoes(params, pageable, CONSULTA_MOVIMENTACOES_DEDUCOES);
    }

    public Page<ResumoMovimentacaoTributoDTO> getResumos(MovimentacaoTributoParams params, Pageable pageable) {
        validateMovimentacaoTributoParams(params);
        return movimentacaoTributoCustomRepository.getResumos(params, pageable, CONSULTA_RESUMO_DEDUCOES);
    }

    public TotalResumoMovimentacaoTributoDTO getTotalResumo(MovimentacaoTributoParams params) {
        validateMovimentacaoTributoParams(params);
        return movimentacaoTributoCustomRepository.getTotalResumo(params, CONSULTA_RESUMO_DEDUCOES);
    }

    /**
     * Only one date is checked per type: dataFinal for CADUCIDADE, dataInicial otherwise. A null
     * date in the checked field throws NullPointerException in the comparison.
     */
    private void validateMovimentacaoTributoParams(MovimentacaoTributoParams params) {
        if (TipoMovimentacaoTributo.CADUCIDADE.equals(params.getTipoMovimentacaoTributo())) {
            validateDataMaximaParaBusca(params.getDataFinal());
        } else {
            validateDataMinimaParaBusca(params.getDataInicial());
        }
    }

    /**
     * The cutoff is today minus five years. A dataInicial equal to the cutoff passes, and one day
     * earlier throws.
     */
    private void validateDataMinimaParaBusca(LocalDate dataInicial) {
        LocalDate dataAtualComMenosCincoAnos = LocalDate.now().minusYears(5L);

        if (dataInicial.isBefore(dataAtualComMenosCincoAnos)) {
            throw new EloValidationException(String.format(
                    "A Data Inicial (%s) deve trazer informações até os últimos 5 anos. A data mínima para busca " +
                    "é %s",
                    dataInicial.format(DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN)),
                    dataAtualComMenosCincoAnos.format(DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN))));
        }
    }

    /**
     * Reverse of the check above: a dataFinal equal to the cutoff passes, and one day later
     * throws.
     */
    private void validateDataMaximaParaBusca(LocalDate dataFinal) {
        LocalDate dataAtualComMenosCincoAnos = LocalDate.now().minusYears(5L);

        if (dataFinal.isAfter(dataAtualComMenosCincoAnos)) {
            throw new EloValidationException(String.format(
                    "A Data Final (%s) deve ter menos de 5 anos com base na data atual para a busca de caducidades. " +
                            "A data máxima para busca é %s",
                    dataFinal.format(DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN)),
                    dataAtualComMenosCincoAnos.format(DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN))));
        }
    }
}
