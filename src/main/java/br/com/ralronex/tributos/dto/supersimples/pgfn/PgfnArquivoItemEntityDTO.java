/*
 * Gathers a debt record together with its preferred and original debtors and each debtor's address
 * into one flat holder. The single-argument constructor reads these parts out of the debt so
 * callers get them as direct properties, and Lombok adds accessors, equals, hashCode, toString and
 * the empty and all-fields constructors.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorOriginal;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorPreferencial;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorOriginal;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorPreferencial;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PgfnArquivoItemEntityDTO {

    private PgfnDadosDevedorPreferencial devedorPreferencial;
    private PgfnEnderecoDevedorPreferencial enderecoDevedorPreferencial;

    private PgfnDadosDevedorOriginal devedorOriginal;
    private PgfnEnderecoDevedorOriginal enderecoDevedorOriginal;

    private PgfnDadosDebito dadosDebito;

    /**
     * dadosDebito must not be null, because the first getter call on it would throw
     * NullPointerException.
     */
    public PgfnArquivoItemEntityDTO(PgfnDadosDebito dadosDebito) {
        this.setDadosDebito(dadosDebito);

        this.setDevedorPreferencial(dadosDebito.getDadosDevedorPreferencial());
        // Each address hangs off its debtor, so a missing debtor yields a null address rather than
        // an exception; the original debtor below gets the same guard.
        this.setEnderecoDevedorPreferencial(dadosDebito.getDadosDevedorPreferencial() != null ? dadosDebito.getDadosDevedorPreferencial().getPgfnEnderecoDevedorPreferencial() : null);

        this.setDevedorOriginal(dadosDebito.getDadosDevedorOriginal());
        this.setEnderecoDevedorOriginal(dadosDebito.getDadosDevedorOriginal() != null ? dadosDebito.getDadosDevedorOriginal().getPgfnEnderecoDevedorOriginal() : null);
    }
}
