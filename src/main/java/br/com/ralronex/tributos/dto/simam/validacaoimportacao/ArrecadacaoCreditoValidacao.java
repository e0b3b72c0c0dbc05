package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One imported SIM-AM ArrecadacaoCredito row under validation. The lookups (duplicates, existence of the credit,
 * inscription and collection type) come as flags from the validation query; the rules on the row's own fields are
 * worked out by loadInformacoesAdicionais.
 */
@Data
@NoArgsConstructor
public class ArrecadacaoCreditoValidacao {

    private static final long ORIGEM_CREDITO_NAO_INSCRITO = 1L;
    private static final long ORIGEM_DIVIDA_ATIVA = 2L;
    private static final long PRIMEIRO_EXERCICIO_SIMAM = 2023L;

    private Long idTceArrTipoCredito;
    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;
    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private BigDecimal vlArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;

    private boolean duplicado;
    private boolean arrecadacaoDuplicado;
    private boolean tipoArrecadacaoValida;
    private boolean lancamentoParaArrecadacaoValida;
    private boolean inscricaoDividaAtivaParaArrecadacaoValida;

    private boolean tipoOrigemReceitaValida;
    private boolean arrecadacaoDeLancamentoDoExercicio;
    private boolean arreacadacaoDeInscricaoEmDividaAtiva;
    private boolean arrecadacaoDeLancamentoDoExercicioOuDividaAtiva;
    private boolean valorArrecadacaoPositiva;
    private boolean arrecadacaoELancamentoDeCreditoDoAnoDeTrabalho;

    /**
     * Works out the rules on the row's own fields: origin 1 needs the credit and no debt, origin 2 the debt and no
     * credit, the value may not be negative and neither year may be before the first SIM-AM exercise.
     */
    public void loadInformacoesAdicionais() {
        boolean temCredito = Objects.nonNull(nrCredito) && Objects.nonNull(nrAnoCredito);
        boolean semCredito = Objects.isNull(nrCredito) && Objects.isNull(nrAnoCredito);
        boolean temDivida = Objects.nonNull(nrDivida) && Objects.nonNull(nrAnoDivida);
        boolean semDivida = Objects.isNull(nrDivida) && Objects.isNull(nrAnoDivida);
        boolean origemCredito = Objects.equals(idTipoOrigemReceita, ORIGEM_CREDITO_NAO_INSCRITO);
        boolean origemDivida = Objects.equals(idTipoOrigemReceita, ORIGEM_DIVIDA_ATIVA);

        this.tipoOrigemReceitaValida = origemCredito || origemDivida;
        this.arrecadacaoDeLancamentoDoExercicioOuDividaAtiva = origemCredito || origemDivida;
        this.arrecadacaoDeLancamentoDoExercicio = !origemCredito || (temCredito && semDivida);
        this.arreacadacaoDeInscricaoEmDividaAtiva = !origemDivida || (temDivida && semCredito);
        this.valorArrecadacaoPositiva = Objects.isNull(vlArrecadacao) || vlArrecadacao.signum() >= 0;
        this.arrecadacaoELancamentoDeCreditoDoAnoDeTrabalho =
                (Objects.isNull(nrAnoCredito) || nrAnoCredito >= PRIMEIRO_EXERCICIO_SIMAM)
                        && (Objects.isNull(nrAnoDivida) || nrAnoDivida >= PRIMEIRO_EXERCICIO_SIMAM);
        if (origemCredito && !temCredito) {
            this.lancamentoParaArrecadacaoValida = false;
        }
        if (origemDivida && !temDivida) {
            this.inscricaoDividaAtivaParaArrecadacaoValida = false;
        }
    }

    /**
     * True when the row's month/year is not after the working month.
     */
    public boolean isArrecadacaoDoAnoEMesDeTrabalho(LocalDate dataTrabalho) {
        if (Objects.isNull(nrAno) || Objects.isNull(nrMes) || Objects.isNull(dataTrabalho)) {
            return false;
        }
        return nrAno * 100 + nrMes <= (long) dataTrabalho.getYear() * 100 + dataTrabalho.getMonthValue();
    }

}
