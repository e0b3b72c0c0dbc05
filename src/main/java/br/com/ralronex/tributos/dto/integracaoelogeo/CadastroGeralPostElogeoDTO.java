/*
 * Receives a property registration with nested real-estate data, owners and neighbourhood, and
 * turns it into a CadastroImobiliario entity. Bean Validation annotations require cep, bairro,
 * imobiliario and proprietarios, and cascade into the nested DTOs. toEntity copies the top-level
 * fields first, then reads the nested imobiliario DTO for lot type, location, fiscal codes,
 * registry data and areas.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CadastroGeralPostElogeoDTO {

    private Long id;

    private Long codigo;

    private TipoCadastro tipo;

    private String numero;

    private String complemento;

    @NotNull
    private Long cep;

    private String englobado;

    private String correspondenciaLocal;

    @NotNull
    @Valid
    private BairroElogeoDTO bairro;

    @NotNull
    @Valid
    private CadastroImobiliarioElogeoDTO imobiliario;

    @NotNull
    @Valid
    private List<ProprietarioElogeoDTO> proprietarios;

    /**
     * Returns a fresh ArrayList, so callers can change it without touching the nested DTO's list;
     * throws NullPointerException when imobiliario or its testadas list is null.
     */
    public List<CadastroImobiliarioTestadaElogeoDTO> getImobiliarioTestadas() {
        return new ArrayList<>(this.getImobiliario().getTestadas());
    }

    /**
     * Fills a new entity field by field; imobiliario must be non-null, since every step from
     * tipoLote on dereferences it.
     */
    public CadastroImobiliario toEntity() {
        CadastroImobiliario cadastroImobiliario = new CadastroImobiliario();

        cadastroImobiliario.setId(this.getId());

        cadastroImobiliario.setCadastroGeral(this.getCodigo());

        // The type is fixed to IMOBILIARIO whatever the tipo field holds.
        cadastroImobiliario.setTipoCadastro(TipoCadastro.IMOBILIARIO);

        cadastroImobiliario.setNumero(this.getNumero());
        cadastroImobiliario.setComplemento(this.getComplemento());
        cadastroImobiliario.setCep(this.getCep());

        // Only a non-null correspondenciaLocal is converted with BooleanToStringUtils; when it is
        // null the setter is skipped and the entity keeps its own default.
        ofNullable(this.getCorrespondenciaLocal())
                .ifPresent(correspondencia -> cadastroImobiliario
                        .setCorrespondenciaLocal(BooleanToStringUtils.getStringAsBoolean(correspondencia)));

        cadastroImobiliario.setTipoLote(this.getImobiliario().getTipoLote());
        cadastroImobiliario.setTipoImovel(this.getImobiliario().getTipoImovel());

        cadastroImobiliario.setLoteLocalizacao(this.getImobiliario().getLote());
        cadastroImobiliario.setUnidadeLocalizacao(this.getImobiliario().getUnidade());

        // The nested Fiscal values feed the entity's Fiscalizacao fields, separate from the lote
        // and unidade location fields set above.
        cadastroImobiliario.setDistritoFiscalizacao(this.getImobiliario().getDistritoFiscal());
        cadastroImobiliario.setSetorFiscalizacao(this.getImobiliario().getSetorFiscal());
        cadastroImobiliario.setQuadraFiscalizacao(this.getImobiliario().getQuadraFiscal());
        cadastroImobiliario.setLoteFiscalizacao(this.getImobiliario().getLoteFiscal());
        cadastroImobiliario.setUnidadeFiscalizacao(this.getImobiliario().getUnidadeFiscal());

        cadastroImobiliario.setMatricula(this.getImobiliario().getMatricula());
        cadastroImobiliario.setCartorio(this.getImobiliario().getCartorio());
        cadastroImobiliario.setDataMatricula(this.getImobiliario().getDataMatricula());
        cadastroImobiliario.setFolha(this.getImobiliario().getFolha());
        cadastroImobiliario.setLivro(this.getImobiliario().getLivro());

        cadastroImobiliario.setAreaComum(this.getImobiliario().getAreaComum());
        // The nested areaUtil value lands in the entity's areaUtilLote.
        cadastroImobiliario.setAreaUtilLote(this.getImobiliario().getAreaUtil());
        cadastroImobiliario.setAreaPrivativa(this.getImobiliario().getAreaPrivativa());
        cadastroImobiliario.setAreaLote(this.getImobiliario().getAreaLote());
        cadastroImobiliario.setAreaTotalConstruida(this.getImobiliario().getAreaTotalConstruida());

        cadastroImobiliario.setComplementoLote(this.getImobiliario().getComplementoLote());

        return cadastroImobiliario;
    }
}
