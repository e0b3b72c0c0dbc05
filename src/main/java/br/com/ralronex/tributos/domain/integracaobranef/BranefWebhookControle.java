/*
 * Tracks sending one webhook notification to Branef for a debit and its boleto. Rows are built
 * through the of factory, which copies entidade and exercicio from the debit and starts the record
 * as PENDENTE with zero attempts. The remaining fields hold the attempt count, the time of the
 * last attempt and the last response. Hibernate fills in the creation time when the row is
 * inserted.
 */
package br.com.ralronex.tributos.domain.integracaobranef;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.enums.branef.StatusEnvioBranefEnum;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "TRIBBRANEFWEBHOOKCTRL")
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
public class BranefWebhookControle implements EloEntity<Long> {

    @Id
    @Column(name = "id")
    @EloSequence(sequenceName = "S_TRIBBRANEFWEBHOOKCTRL")
    private Long id;

    @Column(name = "entidade")
    private Long entidade;

    @Column(name = "exercicio")
    private Long exercicio;

    @ManyToOne
    @JoinColumn(name = "iddebito")
    private Debito debito;

    @ManyToOne
    @JoinColumn(name = "idboleto")
    private Bloqueto boleto;

    @Column(name = "guiarecolhimento")
    private Long guiaRecolhimento;

    @Column(name = "receita")
    private String receita;

    @Column(name = "valorprincipal")
    private BigDecimal valorPrincipal;

    /**
     * The enum is stored by constant name, so renaming a StatusEnvioBranefEnum constant breaks
     * reading rows that are already stored.
     */
    @Enumerated(value = EnumType.STRING)
    @Column(name = "statusenvio")
    private StatusEnvioBranefEnum statusEnvio;

    @Column(name = "qtdtentativas")
    private Integer quantidadeTentativas;

    @Column(name = "dataultimatentativa")
    private LocalDateTime dataUltimaTentativa;

    @Column(name = "ultimaresposta")
    private String ultimaResposta;

    /**
     * Hibernate sets this when the row is first inserted, so an object built by of has it null
     * until then.
     */
    @CreationTimestamp
    @Column(name = "datacriacao")
    private LocalDateTime dataCriacao;


    /**
     * debito must not be null, because its entidade and exercicio are read at once. The other
     * arguments are stored as given, and no id is assigned here because the sequence supplies it
     * when the object is persisted.
     */
    public static BranefWebhookControle of(Debito debito, Bloqueto bloqueto, Long guiaRecolhimento, String receita, BigDecimal valorPrincipal) {
        var controle = new BranefWebhookControle();

        controle.setEntidade(debito.getEntidade());
        controle.setExercicio(debito.getExercicio());
        controle.setDebito(debito);
        controle.setBoleto(bloqueto);
        controle.setGuiaRecolhimento(guiaRecolhimento);
        controle.setReceita(receita);
        controle.setValorPrincipal(valorPrincipal);
        controle.setStatusEnvio(StatusEnvioBranefEnum.PENDENTE);
        controle.setQuantidadeTentativas(0);

        return controle;
    }
}
