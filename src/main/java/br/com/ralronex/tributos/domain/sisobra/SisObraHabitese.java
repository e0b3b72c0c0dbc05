/*
 * Maps the sisobrahabitese table, where each row is a habitese record with its number, dates,
 * type, measurement unit and value, and the state of its submission. The permit is kept as a plain
 * id, with its date and number copied into the row rather than reached through a mapped relation.
 * The reply's protocol, code and description sit beside the sent, signed and returned XML, so one
 * row carries both the document data and its exchange.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "sisobrahabitese")
public class SisObraHabitese implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "id")
    @EloSequence(sequenceName = "s05sisobraidhabitese")
    private Long id;

    @Column(name = "numerohabitese")
    private String numeroHabitese;

    @Column(name = "datahabitese")
    private LocalDate dataHabitese;

    @Column(name = "datainicioobra")
    private LocalDate dataInicioObra;

    @Column(name = "datafinalobra")
    private LocalDate dataFinalObra;

    @Column(name = "tipohabitese")
    private Long tipoHabitese;

    @Column(name = "observacao")
    private String observacao;

    @Column(name = "unidademedida")
    private Long unidadeMedida;

    @Column(name = "valorunidademedida")
    private Double valorUnidadeMedida;

    @Column(name = "idalvara")
    private Long idAlvara;

    @Column(name = "dataalvara")
    private LocalDate dataAlvara;

    @Column(name = "numeroprotocolo")
    private String numeroProtocolo;

    @Column(name = "codigoretorno")
    private String codigoRetorno;

    @Column(name = "descricaoretorno")
    private String descricaoRetorno;

    @Column(name = "lote")
    private Long lote;

    @Column(name = "tipodocumento")
    private Long tipoDocumento;

    @Column(name = "idsisobrahabitese")
    private String idSisobraHabitese;

    @Column(name = "numeroalvaradoc")
    private String numeroAlvaraDoc;

    /**
     * These XML columns hold raw bytes, and nothing here converts them, so whoever fills or reads
     * them decides the text encoding.
     */
    @Column(name = "xmlEnviado")
    private byte[] xmlEnviado;

    @Column(name = "xmlEnviadoAssinado")
    private byte[] xmlEnviadoAssinado;

    @Column(name = "xmlRetorno")
    private byte[] xmlRetorno;

    /**
     * The value is stored as the enum constant's name, so renaming a constant leaves existing rows
     * unreadable, and every name must fit in 20 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "situacaoenviodoc", length = 20)
    private SituacaoEnvioSisobra situacaoEnvio;
}
