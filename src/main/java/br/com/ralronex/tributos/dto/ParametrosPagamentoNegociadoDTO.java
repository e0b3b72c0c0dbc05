/*
 * Bundles a negotiated payment's debts, credits, payment data and filter, with queries over the
 * debts; JsonIgnore keeps Jackson from treating those queries as properties.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ParametrosPagamentoNegociadoDTO {
    /**
     * Lists start empty, so the queries work before any setter runs.
     */
    private List<DebitoPagamentoNegociadoDTO> debitos = new ArrayList<>();
    private List<CreditoPagamentoNegociadoDTO> creditos = new ArrayList<>();
    private DadosPagamentoNegociadoDTO dadosPagamento;
    private FiltroPagamentoNegociadoDTO filtro;

    @JsonIgnore
    public Optional<DebitoPagamentoNegociadoDTO> getParcialmenteBaixados() {
    	// First PARCIAL debt in list order, or empty.
    	return getByStatus(StatusPagamentoNegociado.PARCIAL).stream().findFirst();
    }

    @JsonIgnore
    public List<DebitoPagamentoNegociadoDTO> getByStatus(StatusPagamentoNegociado status) {
        // A null debt status throws.
        return debitos.stream().filter(debito -> debito.getStatus().equals(status)).collect(Collectors.toList());
    }
    
    @JsonIgnore
    public String getParcelasWithCommaByDebito(Long idDebito) {
        // Parcels 1 and 3 give "1, 3"; no match gives an empty string.
        return debitos.stream()
        		.filter(p -> Objects.equals(p.getIdDebito(), idDebito))
        		.map(p -> String.valueOf(p.getParcela()))
        		.collect(Collectors.joining(", "));
    }
}
