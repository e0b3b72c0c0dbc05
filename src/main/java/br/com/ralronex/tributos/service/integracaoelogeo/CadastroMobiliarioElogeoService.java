/*
 * Implements the mobiliário lookups by passing each query to CadastroMobiliarioService and
 * converting every entity with CadastroMobiliarioElogeoDTO.from. The single lookup always asks for
 * the MOBILIARIO register type. The date-range methods query either the alteration date or the
 * inclusion date. The list variants throw EloValidationException when nothing matches, while the
 * paged variants return whatever page the service yields, including an empty one.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroMobiliarioElogeoDTO;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class CadastroMobiliarioElogeoService implements CadastroMobiliarioElogeo {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroMobiliarioElogeoService.class);

    /**
     * This is the sole collaborator; every query goes through it, and the class keeps no other
     * state.
     */
    private final CadastroMobiliarioService cadastroMobiliarioService;

    public CadastroMobiliarioElogeoService(final CadastroMobiliarioService cadastroMobiliarioService) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
    }

    @Override
    public CadastroMobiliarioElogeoDTO findByCadastroGeralElogeoDTO(final Long cadastroGeral) {
        // The type argument is always MOBILIARIO. A null result is turned into an error below
        // rather than returned.
        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findByTipoCadastroAndCadastroGeral(TipoCadastro.MOBILIARIO, cadastroGeral);
        
        if(Objects.isNull(cadastroMobiliario)) {
            // %d formats the Long, so for code 42 the message ends with Código '42'.
            throw new EloValidationException(String.format("Não foi possível localizar o Cadastro Mobiliário com o Código '%d'.", cadastroGeral));
        }
        
        return entityToElogeoDTO(cadastroMobiliario);
    }
    
    @Override
    public List<CadastroMobiliarioElogeoDTO> findCadastroGeralAlteradosElogeoDTO(LocalDate dataInicial, LocalDate dataFinal) {
        List<CadastroMobiliario> cadastroMobiliario = cadastroMobiliarioService.findByDataAlteracaoBetween(dataInicial, dataFinal);
        
        // An empty result is reported as an error, so this method never returns an empty list; the
        // paged counterpart below makes no such check.
        if(cadastroMobiliario.isEmpty()) {
            throw new EloValidationException("Não foi possível localizar o Cadastro Mobiliário nesse périodo informado");
        }
        
        return entityToElogeoDTOList(cadastroMobiliario);
    }

    @Override
    public Page<CadastroMobiliarioElogeoDTO> findCadastroGeralAlteradosElogeoDTOPesquisa(LocalDate dataInicial,
                                                                                         LocalDate dataFinal,
                                                                                         Pageable pagina) {
        // Page.map converts each entity while keeping the page number, size and total of the
        // service result. The protected helpers below are not called here, so overriding them does
        // not change paged output.
        return cadastroMobiliarioService.findByDataAlteracaoBetween(dataInicial, dataFinal, pagina).map(CadastroMobiliarioElogeoDTO::from);
    }

    @Override
    public List<CadastroMobiliarioElogeoDTO> findCadastroGeralNovosElogeoDTO(LocalDate dataInicial, LocalDate dataFinal) {
        // This follows the same flow as the alteration query, but filters by inclusion date.
        List<CadastroMobiliario> cadastroMobiliario = cadastroMobiliarioService.findByDataInclusaoBetween(dataInicial, dataFinal);
        
        if(cadastroMobiliario.isEmpty()) {
            throw new EloValidationException("Não foi possível localizar o Cadastro Mobiliário nesse périodo informado");
        }
        
        return entityToElogeoDTOList(cadastroMobiliario);
    }

    @Override
    public Page<CadastroMobiliarioElogeoDTO> findCadastroGeralNovosElogeoDTOPesquisa(LocalDate dataInicial,
                                                                                      LocalDate dataFinal,
                                                                                      Pageable pagina) {
        return cadastroMobiliarioService.findByDataInclusaoBetween(dataInicial, dataFinal, pagina).map(CadastroMobiliarioElogeoDTO::from);
    }


    /**
     * This is protected so a subclass can change the single-record conversion; only
     * findByCadastroGeralElogeoDTO calls it.
     */
    protected CadastroMobiliarioElogeoDTO entityToElogeoDTO(CadastroMobiliario cadastroMobiliario) {
        CadastroMobiliarioElogeoDTO cadastroMobiliarioElogeoDTO = CadastroMobiliarioElogeoDTO.from(cadastroMobiliario);
        
        return cadastroMobiliarioElogeoDTO;
    }

    /**
     * Converts the entities in iteration order into a new ArrayList. Both list queries call it
     * only after checking that the input is not empty.
     */
    protected List<CadastroMobiliarioElogeoDTO> entityToElogeoDTOList(List<CadastroMobiliario> cadastroMobiliario) {
        List<CadastroMobiliarioElogeoDTO> cadastroMobiliarioElogeoDTOList = new ArrayList<CadastroMobiliarioElogeoDTO>();
        
        for(CadastroMobiliario cadastro : cadastroMobiliario) {
            CadastroMobiliarioElogeoDTO cadastroMobiliarioElogeoDTO = CadastroMobiliarioElogeoDTO.from(cadastro);
            
            cadastroMobiliarioElogeoDTOList.add(cadastroMobiliarioElogeoDTO);
        }
        
        return cadastroMobiliarioElogeoDTOList;
    }

}
