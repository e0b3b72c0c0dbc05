package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One imported SIM-AM EstornoInscricaoDividaAtiva row under validation; the lookups (duplicates, sequence, the
 * reversed inscription and how many reversals it has) come from the validation query.
 */
@Data
@NoArgsConstructor
public class EstornoInscricaoDividaAtivaValidacao {

    private Long idTceInscCreditoDaEst;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrDivida;
    private Long nrAnoDivida;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;

    /**
     * How many inscriptions in dívida ativa match nrDivida/nrAnoDivida.
     */
    private Long qtdInscricoes;

    /**
     * How many reversals refer to the same inscription.
     */
    private Long qtdEstornosInscricao;

    private boolean duplicado;
    private boolean escopoMunicipal;
    private boolean sequenciaValida;
    private boolean valorPositivo;
    private boolean motivoMaiorQueVinteCaracteres;

    public boolean temDividaVinculada() {
        return Objects.nonNull(qtdInscricoes) && qtdInscricoes > 0;
    }

    public boolean existeEstornoRepetidoParaAInscricao() {
        return Objects.nonNull(qtdEstornosInscricao) && qtdEstornosInscricao > 1;
    }

    /**
     * True when the reversal date is not after the working month.
     */
    public boolean isDataEstornoCorreto(LocalDate dataTrabalho) {
        if (Objects.isNull(dtEstorno) || Objects.isNull(dataTrabalho)) {
            return false;
        }
        return !dtEstorno.isAfter(dataTrabalho.withDayOfMonth(dataTrabalho.lengthOfMonth()));
    }

}
