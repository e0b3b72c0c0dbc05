/*
 * Carries the validated input for registering a manual payment batch, one entity, fiscal year,
 * agreement and dates plus a non-empty list of boletos. The static factory builds a one-boleto
 * batch from a stored Bloqueto, so the same shape serves both request input and internal
 * single-payment calls.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BoletoDTO;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class PagamentoLoteManualDTO {

    @NotNull(message = "Campo Entidade é obrigatório.")
    private Long entidade;
    @NotNull(message = "Campo Exercício é obrigatório.")
    private Long exercicio;
    @NotNull(message = "Campo Data Lote é obrigatório.")
    private LocalDate dataLote;
    @NotNull(message = "Campo Data Movimento é obrigatório.")
    private LocalDate dataMovimento;
    @NotNull(message = "Campo Data Crédito é obrigatório.")
    private LocalDate dataCredito;
    @NotNull(message = "Campo Convênio é obrigatório.")
    private Long convenio;
    private String observacao;
    /**
     * Both constraints are needed because NotNull rejects a missing list while NotEmpty also
     * rejects an empty one, each with its own message.
     */
    @NotNull(message = "Campo obrigatório, necessário informar pelo menos um boleto.")
    @NotEmpty(message = "Necessário informar pelo menos um boleto.")
    private List<BoletoDTO> boletos;

    /**
     * The entity comes from the boleto itself, observacao stays null, and dataAtual fills both
     * batch dates.
     */
    public static PagamentoLoteManualDTO from(Bloqueto boleto, Long convenioId, LocalDate dataCredito, Long exercicio, LocalDate dataAtual) {
        PagamentoLoteManualDTO pagamentoLoteManualDTO = new PagamentoLoteManualDTO();
        pagamentoLoteManualDTO.setEntidade(boleto.getEntidade());
        pagamentoLoteManualDTO.setExercicio(exercicio);
        pagamentoLoteManualDTO.setDataLote(dataAtual);
        pagamentoLoteManualDTO.setDataMovimento(dataAtual);
        pagamentoLoteManualDTO.setConvenio(convenioId);
        pagamentoLoteManualDTO.setDataCredito(dataCredito);
        // The singleton list is immutable, so adding boletos to the result later throws
        // UnsupportedOperationException.
        pagamentoLoteManualDTO.setBoletos(Collections.singletonList(BoletoDTO.from(boleto)));
        return pagamentoLoteManualDTO;
    }
}
