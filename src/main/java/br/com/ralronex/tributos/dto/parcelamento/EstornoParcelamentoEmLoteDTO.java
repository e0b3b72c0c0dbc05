/*
 * Carries one installment contract's summary for batch reversal, with its identifiers, date,
 * registration, pending count, status, name and judicial flag. The contract type is kept as a raw
 * code, and its getter turns that code into a description.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class EstornoParcelamentoEmLoteDTO {

    private Long idParcelamento;
    private Long numeroContrato;
    private Long anoContrato;
    private LocalDate dataParcelamento;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long totalBloquetosAVencer;
    private String situacao;
    private String nome;
    private Boolean existeDebitoJudicial;
    private String tipoContrato;

    private String parametro;

    /**
     * Maps the stored code through TipoParcelamento.fromValue and returns that type's description
     * rather than the code itself; a null code gives null.
     */
    public String getTipoContrato() {
        return Optional.ofNullable(tipoContrato)
                .map(TipoParcelamento::fromValue)
                .map(TipoParcelamento::getDescricao)
                .orElse(null);
    }

}
