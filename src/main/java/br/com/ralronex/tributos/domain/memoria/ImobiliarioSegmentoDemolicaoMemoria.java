/*
 * JPA entity recording one demolition of a property segment inside a registration memory, keyed by
 * a two-part embedded id. It stores the supporting document, the previous and demolished areas
 * with their covered and uncovered splits, the demolition date and the user. Lombok generates
 * accessors, and equality uses only the id.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tribimobiliariosegmentodmlmem")
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ImobiliarioSegmentoDemolicaoMemoria implements EloEntity<ImobiliarioSegmentoDemolicaoMemoriaId> {

    @EmbeddedId
    private ImobiliarioSegmentoDemolicaoMemoriaId id;

    /**
     * Both columns are mapped with insertable and updatable false, so JPA reads them as loaded and
     * never writes them through this entity.
     */
    @NotNull
    @Caption("Tipo de Cadastro")
    @Column(name = "tipocadastro", insertable = false, updatable = false)
    private TipoCadastro tipoCadastro;

    @Caption("Código do Cadastro")
    @Column(name = "cadastrogeral", insertable = false, updatable = false)
    private Long cadastroGeral;

    private Long sequencia;

    @Caption("Exercício Documento")
    private Long exercicioDocumento;

    @Caption("Tipo Documento")
    private Long tipoDocumento;

    @Caption("Nº Documento")
    private Long documento;

    /**
     * Every area field defaults to zero, so a new instance holds no null amounts.
     */
    private BigDecimal areaAnterior = BigDecimal.ZERO;

    private BigDecimal areaDemolicao = BigDecimal.ZERO;

    private LocalDate dataDemolicao;

    /**
     * Capped at 250 characters by the column definition.
     */
    @Caption("Usuário")
    @Column(length = 250)
    private String usuario;

    private BigDecimal areaAnteriorCoberta = BigDecimal.ZERO;

    private BigDecimal areaAnteriorDescoberta = BigDecimal.ZERO;

    private BigDecimal areaDemolicaoCoberta = BigDecimal.ZERO;

    private BigDecimal areaDemolicaoDescoberta = BigDecimal.ZERO;
}
