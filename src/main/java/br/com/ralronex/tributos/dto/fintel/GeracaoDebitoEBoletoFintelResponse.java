/*
 * Collects the results of generating Debito records and a Bloqueto together. Callers build it
 * fluently with create() followed by withDebitos and withBloqueto, then use isFulfilled to check
 * that both parts arrived.
 */
package br.com.ralronex.tributos.dto.fintel;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class GeracaoDebitoEBoletoFintelResponse {

    /**
     * Starts as an empty list, so isFulfilled is false until debits are supplied.
     */
    private List<Debito> debitosGerado = new ArrayList<>();
    private Bloqueto bloquetoGerado;

    public static GeracaoDebitoEBoletoFintelResponse create() {
        return new GeracaoDebitoEBoletoFintelResponse();
    }

    /**
     * Keeps the given list reference rather than a copy; null is accepted and makes isFulfilled
     * false.
     */
    public GeracaoDebitoEBoletoFintelResponse withDebitos(List<Debito> debitos) {
        this.debitosGerado = debitos;
        return this;
    }

    public GeracaoDebitoEBoletoFintelResponse withBloqueto(Bloqueto bloqueto) {
        this.bloquetoGerado = bloqueto;
        return this;
    }

    /**
     * Example: one debit without a Bloqueto returns false.
     */
    public boolean isFulfilled() {
        return Objects.nonNull(debitosGerado) && !debitosGerado.isEmpty() && Objects.nonNull(bloquetoGerado);
    }
}
