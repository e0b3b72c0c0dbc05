/*
 * Groups the CIB attributes of a property into an embeddable value whose columns are stored in the
 * row of the entity that embeds it. Its lookups point to domain tables, and it carries a status
 * and date that track integration with the CIB.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.BiceDominio;
import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.CibStatusIntegracaoDominio;
import br.com.ralronex.tributos.domain.DestinacaoImovelDominio;
import br.com.ralronex.tributos.domain.PadraoConstrutivoDominio;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Lombok's equals and hashCode compare every field, including the domain references, so two
 * instances are equal only when all attributes match.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CibInfo {

    /**
     * NOT_AUDITED lets Envers record this foreign key without requiring the target table to be
     * audited; the other domain references below use the same mode.
     */
    @ManyToOne
    @JoinColumn(name = "DESTINACAOIMOVEL")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Destinação Imóvel")
    private DestinacaoImovelDominio destinacaoImovel;

    @ManyToOne
    @JoinColumn(name = "PADRAOCONSTRUTIVO")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Padrão Construtivo")
    private PadraoConstrutivoDominio padraoConstrutivo;

    @Column(name = "QTDGARAGEM")
    @Caption("Quantidade de Garagens")
    private Long qtdGaragem;

    /**
     * Starts as FALSE rather than null on a new instance; the converter stores the Boolean in a
     * text column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "TEMPISCINA")
    @Caption("Tem Piscina")
    private Boolean temPiscina = Boolean.FALSE;

    @ManyToOne
    @JoinColumn(name = "BICE")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Bice")
    private BiceDominio bice;

    @Column(name = "CIB")
    @Caption("CIB")
    private String cib;

    /**
     * A new instance starts as NAO_ENVIADO, turned into its domain entity by toEntity(), so it has
     * a status before any sync is recorded.
     */
    @ManyToOne
    @JoinColumn(name = "CIBSTATUSINTEGRACAO")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Status Integração do CIB")
    private CibStatusIntegracaoDominio cibStatusIntegracao = CibStatusIntegracao.NAO_ENVIADO.toEntity();

    @Column(name = "CIBDATASINCRONIZACAO")
    @Caption("Data Sincronização do CIB")
    private LocalDateTime cibDataSincronizacao;

    /**
     * Stored through the same converter and also starts as FALSE.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "NAOENVIARCIB")
    @Caption("Não Enviar ao CIB")
    private Boolean naoEnviarCib = Boolean.FALSE;

}
