/*
 * Persists one testada row with its own Long id, the parent's three key columns, a street reached
 * through a city-plus-street join, measures, face, number, axis and a principal flag. A lazy,
 * read-only link reaches CadastroImobiliarioMemoria over the same three key columns. merge copies
 * the descriptive fields from another instance and leaves keys and that link alone.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Logradouro;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBIMOBILIARIOTESTADAGENMEM")
public class ImobiliarioTestadaGenericaMemoria implements EloEntity<Long> {

    @Id
    @Setter
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBIMOBILIARIOTESTADAGENMEM")
    private Long id;

    /**
     * This and the next two fields are the writable copies of the join columns below; the relation
     * is marked insertable and updatable false, so these setters are what store the parent key.
     */
    @Setter
    private Long idMemoriaCadastro;

    @Setter
    private Long tipoCadastro;

    @Setter
    private Long cadastroGeral;

    /**
     * Both cidade and logradouro are needed to identify the street, hence the two-column join.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "cidade", referencedColumnName = "cidade"),
            @JoinColumn(name = "logradouro", referencedColumnName = "logradouro")})
    @Setter
    @Caption("Logradouro")
    private Logradouro logradouro;

    @Setter
    @Caption("Tamanho")
    private BigDecimal tamanho = BigDecimal.ZERO;

    @Setter
    @Caption("Profundidade")
    private BigDecimal profundidade = BigDecimal.ZERO;

    @Column(length = 10)
    @Setter
    @Caption("Face")
    private String face;

    @Setter
    @Caption("Valor do metro quadrado")
    private BigDecimal valorM2 = BigDecimal.ZERO;

    @Convert(converter = BooleanToStringConverter.class)
    @Setter
    @Caption("Principal")
    private Boolean principal = Boolean.FALSE;

    @Setter
    @ManyToOne
    @JoinColumn(name = "IDEIXO")
    @Caption("Eixo")
    private Eixo eixo;

    @Setter
    @Caption("Número")
    @Column(length = 10)
    private String numero;

    /**
     * Maps the same three columns as the plain fields above; without insertable=false and
     * updatable=false JPA would see each column written twice. LAZY defers loading the parent
     * until first access.
     */
    @Setter
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false)
    })
    private CadastroImobiliarioMemoria cadastroImobiliarioMemoria;

    /**
     * Copies eight descriptive fields; id, the three key fields and the parent link are left
     * untouched, so the row stays with its parent. A null argument throws NullPointerException.
     */
    public void merge(ImobiliarioTestadaGenericaMemoria testadaGenerica) {
        this.logradouro = testadaGenerica.getLogradouro();
        this.tamanho = testadaGenerica.getTamanho();
        this.profundidade = testadaGenerica.getProfundidade();
        this.face = testadaGenerica.getFace();
        this.valorM2 = testadaGenerica.getValorM2();
        this.principal = testadaGenerica.getPrincipal();
        this.eixo = testadaGenerica.getEixo();
        this.numero = testadaGenerica.getNumero();
    }

}
