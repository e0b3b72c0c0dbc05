package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralPostGeomaisDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * idPrefeitura is a String in findAllGeomaisDTO but a Long in the other methods, so callers must
 * pass the matching type for each method.
 */
public interface CadastroImobiliarioElogeo {

    /**
     * Método responsável por recuperar todos os cadastros imobiliarios da base de dados geomais
     */
    Page<CadastroGeralGeomaisDTO> findAllGeomaisDTO(Pageable pageable, String idPrefeitura);

    /**
     * Método responsável por recuperar um cadastro imobiliario da base de dados geomais
     */
    CadastroGeralGeomaisDTO findByCadastroGeralGeomaisDTO(Long idPrefeitura);


    /**
     * Unlike findAllGeomaisDTO, this method takes no idPrefeitura, so any limit to one prefeitura
     * has to be written into the rsql expression itself.
     */
    Page<CadastroGeralGeomaisDTO> findByRSQL(String rsql, Pageable pageable);

    /**
     * Método responsável por salvar os imóveis na base de dados geomais
     */
    CadastroGeralGeomaisDTO saveGeomaisDTO(CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO, Boolean update, Long idPrefeitura);

    /**
     * The existence check is keyed by idPrefeitura alone and returns a
     * CadastroGeralExistsElogeoDTO, not a plain boolean.
     */
    CadastroGeralExistsElogeoDTO exists(Long idPrefeitura);

}
