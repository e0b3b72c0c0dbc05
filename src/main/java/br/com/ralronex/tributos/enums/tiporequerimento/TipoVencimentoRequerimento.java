/*
 * Ties each due-date kind for a request to one date-generator object. The generator is built once,
 * when the enum loads, and that same instance is shared by every use of the constant.
 */
package br.com.ralronex.tributos.enums.tiporequerimento;

import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento.DataFixaGenerator;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento.DataVencimentoGenerator;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento.DiaFixoGenerator;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento.DiasAcrescidosGenerator;

import lombok.Getter;

@Getter
public enum TipoVencimentoRequerimento {

    /**
     * Callers pick a constant, then call the Lombok-generated getDateGenerator() to reach its
     * strategy. The final field means the generator cannot be swapped afterwards.
     */
    DIAS_ACRESCIDOS(new DiasAcrescidosGenerator()),
    DIA_FIXO(new DiaFixoGenerator()),
    DATA_FIXA(new DataFixaGenerator());

    private final DataVencimentoGenerator dateGenerator;

    TipoVencimentoRequerimento(DataVencimentoGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
