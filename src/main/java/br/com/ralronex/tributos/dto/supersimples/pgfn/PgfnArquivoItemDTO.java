/*
 * Bundles one PGFN debit with its preferred and original debtors and their addresses, each
 * converted to its own DTO. The constructor always builds the debit DTO. For each debtor it builds
 * the data and address DTOs only when that debtor is present, and otherwise leaves both null.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class PgfnArquivoItemDTO {
    private PgfnDadosDebitoDTO dadosDebito;
    private PgfnDadosDevedorPreferencialDTO dadosDevedorPreferencial;
    private PgfnEnderecoDevedorPreferencialDTO enderecoDevedorPreferencial;
    private PgfnDadosDevedorOriginalDTO dadosDevedorOriginal;
    private PgfnEnderecoDevedorOriginalDTO enderecoDevedorOriginal;


    public PgfnArquivoItemDTO(final PgfnDadosDebito dadosDebito) {
        setDadosDebito(PgfnDadosDebitoDTO.from(dadosDebito));
        setDadosDevedorPreferencial(dadosDebito.getDadosDevedorPreferencial() != null ? PgfnDadosDevedorPreferencialDTO.from(dadosDebito.getDadosDevedorPreferencial()) : null);
        // Only the preferred debtor is null-checked, not its address, so a debtor with a null
        // address passes that null on to the address DTO's from.
        setEnderecoDevedorPreferencial(dadosDebito.getDadosDevedorPreferencial() != null ? PgfnEnderecoDevedorPreferencialDTO.from(dadosDebito.getDadosDevedorPreferencial().getPgfnEnderecoDevedorPreferencial()) : null);
        setDadosDevedorOriginal(dadosDebito.getDadosDevedorOriginal() != null ? PgfnDadosDevedorOriginalDTO.from(dadosDebito.getDadosDevedorOriginal()) : null);
        setEnderecoDevedorOriginal(dadosDebito.getDadosDevedorOriginal() != null ? PgfnEnderecoDevedorOriginalDTO.from(dadosDebito.getDadosDevedorOriginal().getPgfnEnderecoDevedorOriginal()) : null);
    }

}
