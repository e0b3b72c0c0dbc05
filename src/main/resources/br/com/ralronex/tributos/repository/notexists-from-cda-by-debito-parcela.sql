/* Condição acrescentada à consulta de parcelas sem CDA: a parcela TD não está em item (tribDocumentoItemDividaAtiva)
   de certidão não cancelada. */
 AND NOT EXISTS (SELECT 1
                   FROM tribdocumentoitemdividaativa dida
                   JOIN tribdocumento d
                     ON d.entidade = dida.entidade
                    AND d.exercicio = dida.exercicio
                    AND d.tipodocumento = dida.tipodocumento
                    AND d.documento = dida.documento
                  WHERE dida.entidade = TD.entidade
                    AND dida.exerciciodebito = TD.exercicio
                    AND dida.tipocadastro = TD.tipoCadastro
                    AND dida.cadastrogeral = TD.cadastroGeral
                    AND dida.guiarecolhimento = TD.guiaRecolhimento
                    AND dida.subdivida = TD.subDivida
                    AND dida.parcela = TD.parcela
                    AND COALESCE(d.cancelado, 'N') = 'N')
