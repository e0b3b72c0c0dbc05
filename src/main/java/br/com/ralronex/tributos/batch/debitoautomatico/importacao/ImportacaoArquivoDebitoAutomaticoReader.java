/*
 * Reads a bank automatic-debit file line by line and turns each line into an
 * ArquivoDebitoAutomaticoItemDTO that holds a typed record. The constructor fetches the file
 * stream for the idArquivo job parameter and installs a DefaultLineMapper. That mapper's tokenizer
 * and its field-set mapper both switch on the line's first letter. The only state shared between
 * lines is banco: an A record sets it, and later A or E lines pick their Caixa or Febraban layout
 * from it, so the A record must come before any E record. Being step-scoped, each step run gets
 * its own file and a fresh banco.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.importacao;

import br.com.ralronex.tributos.batch.CustomFlatFileItemReader;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemACaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemAFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemB;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemC;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemD;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemECaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemEFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemF;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemH;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemI;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemJ;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemK;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemL;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemT;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemX;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZ;
import br.com.ralronex.tributos.dto.debitoautomatico.ArquivoDebitoAutomaticoItemDTO;
import br.com.ralronex.tributos.enums.ArquivoDebitoAutomaticoItemTipo;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FieldItem;
import br.com.ralronex.tributos.util.FieldUtils;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.LineMapper;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.AbstractLineTokenizer;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.LineTokenizer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class ImportacaoArquivoDebitoAutomaticoReader extends CustomFlatFileItemReader<ArquivoDebitoAutomaticoItemDTO> {

    /**
     * Bank code from the last A record read; it starts at 0, so it matches the Caixa code only
     * after an A record carrying that code has been read.
     */
    private Long banco = 0L;

    public ImportacaoArquivoDebitoAutomaticoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                   ArquivoStorageFeignClient arquivoStorageFeignClient,
                                                   ArquivoClientMinioResolver arquivoClientMinioResolver,
                                                   ParametroGeralService parametroGeralService) {
        // The job parameter must be stored as a Long; any other type fails this cast when the
        // step-scoped bean is created.
        final Long idArquivo = (Long) jobParameters.get("idArquivo");
        // An InputStreamResource can be opened only once, so the file is read a single time per
        // step run.
        setResource(new InputStreamResource(FileUtils.getFileStream(idArquivo, arquivoClientMinioResolver, arquivoStorageFeignClient)));
        setLineMapper(buildLineMapper());
    }

    private LineTokenizer getLineTokenizer() {
        return new AbstractLineTokenizer() {
            @Override
            protected List<String> doTokenize(String line) {
                // The first character selects the record type; an empty line makes substring throw
                // here.
                String primeiraLetra = line.substring(0, 1);
                ArquivoDebitoAutomaticoItemTipo tipo = ArquivoDebitoAutomaticoItemTipo.fromValue(primeiraLetra);
                switch (tipo) {
                    case A -> {
                        // código do banco informado no registro A, usado também pelos registros seguintes
                        banco = Long.valueOf(line.substring(42, 45));
                        // Columns 42 to 44 hold the three-digit bank code, since the substring end
                        // is exclusive. For example, "123" there sets banco to 123, and the A line
                        // gets the Caixa layout only if that equals CODIGO_CAIXA_ECONOMICA.
                        // compareTo compares the two Long values by value.
                        return Banco.CODIGO_CAIXA_ECONOMICA.compareTo(banco) == 0
                                ? FieldUtils.getFields(ADAItemACaixa.class, line)
                                : FieldUtils.getFields(ADAItemAFebraban.class, line);
                    }
                    case B -> {
                        return FieldUtils.getFields(ADAItemB.class, line);
                    }
                    case C -> {
                        return FieldUtils.getFields(ADAItemC.class, line);
                    }
                    case D -> {
                        return FieldUtils.getFields(ADAItemD.class, line);
                    }
                    case E -> {
                        // An E line carries no bank code of its own, so its layout depends on the
                        // A record read before it in the file.
                        return Banco.CODIGO_CAIXA_ECONOMICA.compareTo(banco) == 0
                                ? FieldUtils.getFields(ADAItemECaixa.class, line)
                                : FieldUtils.getFields(ADAItemEFebraban.class, line);
                    }
                    case F -> {
                        return FieldUtils.getFields(ADAItemF.class, line);
                    }
                    case H -> {
                        return FieldUtils.getFields(ADAItemH.class, line);
                    }
                    case I -> {
                        return FieldUtils.getFields(ADAItemI.class, line);
                    }
                    case J -> {
                        return FieldUtils.getFields(ADAItemJ.class, line);
                    }
                    case K -> {
                        return FieldUtils.getFields(ADAItemK.class, line);
                    }
                    case L -> {
                        return FieldUtils.getFields(ADAItemL.class, line);
                    }
                    case T -> {
                        return FieldUtils.getFields(ADAItemT.class, line);
                    }
                    case X -> {
                        return FieldUtils.getFields(ADAItemX.class, line);
                    }
                    case Z -> {
                        return FieldUtils.getFields(ADAItemZ.class, line);
                    }
                    default -> {
                        // Types without a case of their own yield no tokens.
                        return new ArrayList<>();
                    }
                }

            }
        };
    }

    /**
     * DefaultLineMapper tokenizes a line before mapping it. So a banco value set while tokenizing
     * an A line is already in place when mapLineToDTO handles that same line.
     */
    private LineMapper<ArquivoDebitoAutomaticoItemDTO> buildLineMapper() {
        DefaultLineMapper<ArquivoDebitoAutomaticoItemDTO> lineMapper = new DefaultLineMapper<>();
        lineMapper.setLineTokenizer(getLineTokenizer());
        lineMapper.setFieldSetMapper(this::mapLineToDTO);
        return lineMapper;
    }

    private ArquivoDebitoAutomaticoItemDTO mapLineToDTO(FieldSet fieldSet) {
        // Token 0 is read back as the record letter, so each layout's field list is expected to
        // begin with the type character.
        ArquivoDebitoAutomaticoItemTipo tipo = ArquivoDebitoAutomaticoItemTipo.fromValue(fieldSet.readString(0));
        FieldItem item = null;
        // Each branch repeats the tokenizer's choice of class, including the same banco test for A
        // and E, so values are written into the class whose layout produced them.
        switch (tipo) {
            case A -> {
                item = Banco.CODIGO_CAIXA_ECONOMICA.compareTo(banco) == 0
                        ? new ADAItemACaixa()
                        : new ADAItemAFebraban();
            }
            case B -> {
                item = new ADAItemB();
            }
            case C -> {
                item = new ADAItemC();
            }
            case D -> {
                item = new ADAItemD();
            }
            case E -> {
                item = Banco.CODIGO_CAIXA_ECONOMICA.compareTo(banco) == 0
                        ? new ADAItemECaixa()
                        : new ADAItemEFebraban();
            }
            case F -> {
                item = new ADAItemF();
            }
            case H -> {
                item = new ADAItemH();
            }
            case I -> {
                item = new ADAItemI();
            }
            case J -> {
                item = new ADAItemJ();
            }
            case K -> {
                item = new ADAItemK();
            }
            case L -> {
                item = new ADAItemL();
            }
            case T -> {
                item = new ADAItemT();
            }
            case X -> {
                item = new ADAItemX();
            }
            case Z -> {
                item = new ADAItemZ();
            }
        }
        ArquivoDebitoAutomaticoItemDTO dto = new ArquivoDebitoAutomaticoItemDTO(tipo, item);
        // setFields fills the new item from the tokens produced by the matching layout.
        FieldUtils.setFields(dto.getItem(), fieldSet);
        return dto;
    }
}
