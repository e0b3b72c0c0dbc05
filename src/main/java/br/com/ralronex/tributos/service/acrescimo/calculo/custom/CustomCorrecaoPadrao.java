/*
 * Default correction rules: it accepts every CNPJ with index 0 and picks the correction start date
 * from FormaCorrecao.getTipoCorrecao(). The end date and the correction value pass through
 * unchanged. CustomCorrecaoMaringa extends this class and calls its processDataCalculo for the
 * cases it does not override.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.custom;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.service.DiaUtilService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomCorrecaoPadrao implements CustomCorrecao {

    @Autowired
    private DiaUtilService diaUtilService;

    @Override
    public Integer getIndex() {
        return 0;
    }

    @Override
    public Boolean accept(String cnpj) {
        return true;
    }

    @Override
    public LocalDate processDataCalculo(AcrescimoDTO dados, FormaCorrecao formaCorrecao, TipoJuros tipoJuros, List<Feriado> feriados) {
        switch (formaCorrecao.getTipoCorrecao()) {
            case DATA_LANCAMENTO:
                return dados.getDataLancamento();
            case DATA_VENCIMENTO:
                // The due date goes through DiaUtilService with the supplied holidays, so the
                // result can differ from the stored due date.
                return diaUtilService.validateDiaUtil(dados.getDataVencimento(), feriados);
            case DATA_CORRECAO:
                // Falls back to the due date when the installment has no correction date.
                return Optional.ofNullable(dados.getDataCorrecaoParcela()).orElse(dados.getDataVencimento());
            case INDICE_MENSAL_ACUMULADO:
                return dados.getDataBaseIndiceAcumulado(tipoJuros);
            case INDICE_MENSAL_INCOMPLETO:
                return dados.getDataBaseIndiceMensalIncompleto(tipoJuros);
            // Any other type raises EloValidationException; a null getTipoCorrecao() throws
            // NullPointerException at the switch instead.
            default: throw new EloValidationException("Não foi possível identificar a data de correção a ser usado para o tipo " + formaCorrecao.getTipoCorrecao());
        }
    }

    @Override
    public LocalDate processDataFinalCalculo(FormaCorrecao formaCorrecao, LocalDate dataLancamento, LocalDate dataVencimento, LocalDate dataPagamento, LocalDate dataFinalCalculo) {
        return dataFinalCalculo;
    }

    @Override
    public BigDecimal processValorCorrecaoAfterCalc(Long formaCorrecao, LocalDate dataLancamento, BigDecimal valorCorrecao) {
        return valorCorrecao;
    }
}
