/*
 * Maps a contribution-improvement property record to a flat form and back. `from` walks the
 * record's composite key into its two halves, the edital and the general register, and copies the
 * amounts and the principal owner's name. `toEntity` rebuilds the nested key objects from the flat
 * fields. The owner name goes one way only, since `toEntity` does not read it.
 */
package br.com.ralronex.tributos.dto.contribuicaomelhoria;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaImobiliario;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaImobiliarioId;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MelhoriaCadastroDTO {

    /**
     * `entidade`, `exercicio` and `numeroEdital` together make up the edital key
     * (`MelhoriaEditalId`).
     */
    private Long entidade;

    private Long exercicio;

    private Long numeroEdital;

    /**
     * `idCadastro`, `tipoCadastro` and `cadastroGeral` identify the linked `CadastroGeral`.
     */
    private Long idCadastro;

    /**
     * Holds the numeric value of the `TipoCadastro` enum, from `getValue` in `from`; `toEntity`
     * turns it back with `TipoCadastro.fromValue`.
     */
    private Long tipoCadastro;

    private Long cadastroGeral;

    private String nomeProprietario;

    private String inscricaoCadastral;

    private String enderecoCompleto;

    private BigDecimal valor;

    private BigDecimal valorizacao;

    private BigDecimal valorDebito;

    /**
     * The chained getters need a non-null id, edital, edital id, register and register type; if
     * any one is null, a NullPointerException is thrown.
     */
    public static MelhoriaCadastroDTO from(MelhoriaImobiliario melhoriaImobiliario) {

        MelhoriaCadastroDTO dto = new MelhoriaCadastroDTO();

        dto.setIdCadastro( melhoriaImobiliario.getId().getCadastroGeral().getId() );
        dto.setTipoCadastro( melhoriaImobiliario.getId().getCadastroGeral().getTipoCadastro().getValue() );
        dto.setCadastroGeral( melhoriaImobiliario.getId().getCadastroGeral().getCadastroGeral() );
        dto.setEntidade( melhoriaImobiliario.getId().getMelhoriaEdital().getId().getEntidade() );
        dto.setExercicio( melhoriaImobiliario.getId().getMelhoriaEdital().getId().getExercicio() );
        dto.setNumeroEdital( melhoriaImobiliario.getId().getMelhoriaEdital().getId().getNumeroEdital() );
        dto.setValor( melhoriaImobiliario.getValor() );
        dto.setValorizacao( melhoriaImobiliario.getValorizacao() );
        dto.setValorDebito( melhoriaImobiliario.getValorDebito() );
        // Yields null when there is no principal owner, or when the owner's person or name is
        // null, because each `map` then returns an empty Optional.
        dto.setNomeProprietario(
                melhoriaImobiliario.getId().getCadastroGeral().getProprietarioPrincipal()
                        .map( Proprietario::getPessoa )
                        .map( Pessoa::getNome ).orElse( null )
        );

        return dto;
    }

    /**
     * Only key fields are set on the new `MelhoriaEdital` and `CadastroGeral`, so every other
     * attribute of those objects stays at its default.
     */
    public MelhoriaImobiliario toEntity() {

        final MelhoriaEditalId melhoriaId = new MelhoriaEditalId();
        final MelhoriaEdital melhoria = new MelhoriaEdital();
        final CadastroGeral cadastroGeralObj = new CadastroGeral();
        final MelhoriaImobiliarioId cadastroId = new MelhoriaImobiliarioId();
        final MelhoriaImobiliario cadastro = new MelhoriaImobiliario();

        melhoriaId.setEntidade( entidade );
        melhoriaId.setExercicio( exercicio );
        melhoriaId.setNumeroEdital( numeroEdital );
        melhoria.setId( melhoriaId );

        cadastroGeralObj.setId( idCadastro );
        cadastroGeralObj.setTipoCadastro( TipoCadastro.fromValue( tipoCadastro ) );
        cadastroGeralObj.setCadastroGeral( cadastroGeral );

        // The edital and register objects built above form the composite key of the returned
        // record.
        cadastroId.setMelhoriaEdital( melhoria );
        cadastroId.setCadastroGeral( cadastroGeralObj );

        cadastro.setId( cadastroId );
        cadastro.setValor( valor );
        cadastro.setValorizacao( valorizacao );
        cadastro.setValorDebito( valorDebito );

        return cadastro;
    }
}
