/*
 * Stamps one of eleven embedded source-code listings as coloured text onto a copy of the input
 * image. eval reads the mode, colour and model_* arguments and builds a canvas matrix from them.
 * It then takes a listing from codes by mode and draws it line by line, sized from the image
 * height. The typeface comes from getFont, which loads it from the app assets once into the
 * companion's font field; every instance then reuses it. create assembles a ready-made filter with
 * a small scale and no offset or rotation. copy yields a fresh instance through copyChildren.
 */
package com.bravotec.paplib.filter.glitch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value

/**
 * Declares no fields of its own, so per-instance settings live in the base class's arguments; the
 * listings and the typeface cache sit in the companion and are shared.
 */
class Code : ImageTransform() {
    /**
     * Makes a new Code and hands it to copyChildren before returning it, so the copy has the same
     * concrete class and receives whatever the base class transfers.
     */
    override fun copy(): Filter {
        val cp = Code()
        copyChildren(cp)
        return cp
    }

    /**
     * Draws the selected listing onto a mutable ARGB_8888 copy of source and returns that copy,
     * leaving source untouched. Of the parameters, only args and evalContext are read. The output
     * depends on mode, color1 and the four model_* values, each falling back to the default
     * written beside it when missing.
     */
    @Throws(EvalException::class)
    override fun eval(task: Task?, source: Bitmap, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap {
        val blur = getFloat("blur", args, 0.0f)
        // color1 is an ARGB int and defaults to opaque white.
        val color = getInt("color1", args, Color.WHITE)
        // model_x and model_y are offsets measured in half the image height, for both axes; the
        // translate below shows the arithmetic.
        val mx = getFloat("model_x", args, 0.0f)
        val my = getFloat("model_y", args, 0.0f)
        // model_scale multiplies both the glyph size and the line spacing; 1.0 keeps each line at
        // 7% of the image height.
        val ms = getFloat("model_scale", args, 1.0f)
        // model_angle is in radians and is converted to degrees before it reaches the matrix.
        val ma = getFloat("model_angle", args, 0.0f)

        // A Canvas can only draw into a mutable bitmap, hence the copy with isMutable set to true.
        // Forcing ARGB_8888 gives a 32-bit result whatever config the source had.
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        // Text size follows the image height: a 1000 px tall image gives 70 px text, so about 14
        // lines fit before model_scale is applied.
        val pixelSize = 0.07f * source.height
        // The matrix is built with pre* calls, so the last call acts on points first: a text point
        // is rotated, then scaled, then translated. Rotation and scaling therefore pivot on the
        // text block's origin (0,0), its top-left corner.
        val m = Matrix()
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        // Both offsets scale by h/2. With h = 1000 and mx = 0.5 the text origin moves 250 px
        // right; my = 1 moves it 500 px down.
        m.preTranslate(mx * h / 2, my * h / 2)
        // Uniform scale. With ms = 0.2 a 70 px line becomes 14 px tall on the image, so about 71
        // lines fit in 1000 px.
        m.preScale(ms, ms)
        // Radians to degrees: ma = 1.5708 gives about 90. Positive angles turn clockwise on screen
        // because the canvas y axis points down.
        m.preRotate((180*ma/Math.PI).toFloat())
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // setMatrix replaces the canvas transform outright, so every drawText below is placed
        // through m.
        canvas.setMatrix(m)

        // mode picks a listing by its position in codes, wrapped with %. For example, mode 13 with
        // 11 listings gives 13 % 11 = 2, which selects code2. mode must be non-negative: in Kotlin
        // a negative remainder stays negative and would index outside the array.
        val script = codes[getInt("mode", args, 0) % codes.size]

        paint.color = color
        // textSize is in untransformed canvas units; the matrix applies model_scale afterwards.
        paint.textSize = pixelSize
        // getFont caches the typeface in the companion, so only the first call, from any instance,
        // reads the asset.
        paint.typeface = getFont(evalContext.context)
        // The text size doubles as the line height, so consecutive baselines sit exactly one text
        // size apart.
        val size = paint.textSize

        // drawText does not break lines, so the listing is split on newlines and each piece is
        // drawn at baseline (i+1)*size. With size 70 the first baselines are 70, 140 and 210,
        // which keeps the first line's glyphs below the origin instead of above it. Empty pieces
        // still use a row, such as the one produced by a listing that opens with a newline.
        script.split("\n").forEachIndexed { i, s->
            canvas.drawText(s, 0.0f, (i+1)*size, paint)
        }




        // Returns the drawn copy, which has the same width and height as source.
        return bitmap
    }

    // Loads the shared font from the assets on first use and caches it.
    fun getFont(context: Context): Typeface? {
        // font lives in the companion, so this check covers every Code instance; nothing in this
        // class resets it once it is set.
        if (font == null) {
            // Reads the asset through applicationContext; the cached result then serves later
            // calls made with any context.
            font = Typeface.createFromAsset(context.applicationContext.assets, "fonts/VCR_OSD_MONO.ttf")
        }
        // The result type is nullable; assigning null to paint.typeface selects the default
        // typeface.
        return font
    }

    /**
     * Returns a fixed identifier for this transform; instances made by copy report the same one.
     */
    override fun getName(): String {
        return "glitch_code"
    }

    /**
     * Shared by all instances: the listing strings, the codes array that indexes them and the
     * lazily loaded typeface.
     */
    companion object {
        /**
         * C++ depth-buffer class that keeps one value per pixel in row-major order (index x +
         * y*sizex), with scanline and box tests and a horizontal line draw that interpolates
         * depth. The raw string starts right after the quotes, so the first drawn line is the
         * class header.
         */
        var code0 = """class Zbuffer {
   public :
      Zbuffer(int, int);
      Zbuffer(screen);

      real getz(int, int);
      void setz(int, int, real);
      void setz(real);
      int putz(int, int, real);    // sets new value
      int plot(int, int, real);    // does not set new value
      int hline(int, int, int, real);
      int vline(int, int, int, real);
      int box(int, int, int, int, real);

   protected :
      int sizex, sizey;
      real *Z;
}

Zbuffer::Zbuffer(int X, int Y) : sizex(X), sizey(Y) {
   z = new(real)[(sizex)*(sizey)];
}

Zbuffer::Zbuffer(screen S) : sizex(S.sizex()), sizey(S.sizey()) {
   z = new(real)[(sizex)*(sizey)];
}


real Zbuffer::getz(int x, int y) {
   return Z[x+y*sizex];
}

void Zbuffer::setz(int x, int y, real z) {
   Z[x+y*sizex] = z;
}

void Zbuffer::setz(real z) {
   for(int i=0; i<sizex*sizey; i++) Z[i] =z;
}

int Zbuffer::putz(int x, int y, real z) {
   int i = x+y*sizex;
   if (Z[i]>z) { Z[i] = z; return 1; } else return 0;
}

int Zbuffer::plot(int x, int y, real z) {
   return (Z[x+y*sizex]>z);
}

int Zbuffer::hline(int x1, int x2, int y, real z) {
   int j = y*sizex;
   int i = x1 + j;
   int pos = (Z[i]>z);
   if (pos) for(i++; i<=x2+j; i++) ok = ok && (Z[i]>z);
   else for(i++; i<=x2+j; i++) ok = ok && (Z[i]<z);
   if (pos) return ok; else return -ok;
}

int Zbuffer::vline(int x, int y1, int y2, real z){
   int j = x+y2*sizex;
   int ok = 1;
   for(int i = x+y1*sizex; i<=j; i+=sizex) ok = ok && (Z[i]>z);
   return ok;
}


int Zbuffer::box(int x1, int y1, int x2, int y2, real z) {
   int ok = 1;
   for (int y=y1; y<=y2; y++) ok = ok && hline(x1, x2, y, z);
}


void draw_hline(Zbuffer *ZB, real k, int x1, real z1, int x2, real z2, int y, long c) {
   ok = ZB.hline(x1, x2, y, Max(z1, z2));
   if (ok==1) {
      real A = z2*x1 - z1*x2;
      real B = x2-x1+k*x1;
      real z;
      for(int x=x1; x<X2; x++) {
         B+=k;
         z = A/B;
         ZB.setz(x,y,z)
      }
      GrHLine(x1, x2, y, c);
   }
   else if (ok==0) {
      real A = z2*x1 - z1*x2;
      real B = x2-x1+k*x1;
      real z;
      for(int x=x1; x<x2; x++) {
         B+=k;
         z = A/B;
         if (ZB.Putz(x,y,z)) GrPutpixel(x,y,c);
      }
   }
}
"""

        /**
         * Typeface cache that getFont fills on first use and every later eval reads; it is null
         * until then.
         */
        var font: Typeface? = null

        /**
         * x86 assembly far procedures that pop their arguments from the stack and do arithmetic,
         * cosine, sine and an iterative square root, shifting results by 16 bits. Only this
         * listing goes through trimIndent, which removes the shared indentation and the blank
         * first and last lines. It is therefore drawn flush left, starting with IntF PROC FAR.
         */
        var code1 = """
            IntF PROC FAR
              PUBLIC IntF
              pop edi
              pop eax
              shr eax,16
              push edi
              ret
            IntF ENDP

            AddF PROC FAR
              PUBLIC AddF
              pop edi
              pop ecx
              pop eax
              add eax,ecx
              mov edx,eax
              shr edx,16
              push edi
              ret
            AddF ENDP

            MulF PROC FAR
              PUBLIC MulF
              pop edi
              pop ecx
              pop eax
              imul ecx
              shr eax,16
              push edi
              ret
            MulF ENDP

            DivF PROC FAR
              PUBLIC DivF
              pop edi
              pop ebx
              pop ax
              pop cx
              movsx edx,cx
              shl eax,16
              idiv ebx
              mov edx,eax
              shr edx,16
              push edi
              ret
            DivF ENDP

            SqrF PROC FAR
              PUBLIC SqrF
              pop edi
              pop eax
              imul eax
              shr eax,16
              push edi
              ret
            SqrF ENDP

            CosF PROC FAR
              PUBLIC CosF
              pop edi
              pop eax
              cmp eax,7FFFFFFFh
              jbe sign
                neg eax
              sign:
              xor edx,edx
              mov ecx,411775
              idiv ecx
              cmp edx,205887
              jbe UnderPi
                sub edx,411775
                neg edx
              UnderPi:
              cmp edx,102944
              mov si,-1
              jbe UnderHalfPi
                sub edx,205887
                mov si,1
              UnderHalfPi:
              mov eax,edx
              imul eax
              shrd eax,edx,16
              mov ebx,eax
              mov eax,2
              imul ebx
              shrd eax,edx,16
              sub eax,91
              neg eax
              imul ebx
              shrd eax,edx,16
              sub eax,2731
              neg eax
              imul ebx
              shrd eax,edx,16
              sub eax,32768
              neg eax
              imul ebx
              shrd eax,edx,16
              sub eax,65536
              cmp si,1
              je NonNeg
                neg eax
              NonNeg:
              shld edx,eax,16

              push edi
              ret
            CosF ENDP

            SinF PROC FAR
              PUBLIC SinF
              pop edi
              pop eax
              mov si,0
              cmp eax,7FFFFFFFh
              jbe sign2
                mov si,-1
                neg eax
              sign2:
              xor edx,edx
              mov ecx,411775
              idiv ecx
              cmp edx,205887
              jbe UnderPi2
                not si
                sub edx,411775
                neg edx
              UnderPi2:
              cmp edx,102944
              jbe UnderHalfPi2
                sub edx,205887
                neg edx
              UnderHalfPi2:
              mov eax,edx 
              mov ecx,edx
              imul eax
              shrd eax,edx,16         
              mov ebx,eax
              mov eax,13
              imul ebx
              shrd eax,edx,16
              sub eax,546
              neg eax
              imul ebx
              shrd eax,edx,16
              sub eax,10923
              neg eax
              imul ebx
              shrd eax,edx,16
              sub eax,65536
              imul ecx
              shrd eax,edx,16
              cmp si,-1
              je NonNeg2
                neg eax
              NonNeg2:
              shld edx,eax,16   

              push edi
              ret
            SinF ENDP

            RootF PROC FAR
              PUBLIC RootF
              pop edi
              pop ebx
              push bp
              cmp ebx,0
              jne NotZero
                mov eax,0
                jmp EndConvergence
              NotZero:
              mov bp,0
              mov esi,ebx
              shr ebx,16
              shl esi,16
              mov eax,10000h
              BoucleDeConvergence:
                inc bp
                cmp bp,15
                je EndConvergence
                mov ecx,eax
                mov edx,ebx
                mov eax,esi
                div ecx
                add eax,ecx
                shr eax,1
                cmp eax,ecx
              jne BoucleDeConvergence
              EndConvergence:
              shld edx,eax,16
              pop bp
              push edi
              ret
            RootF ENDP
        """.trimIndent()

        /**
         * Line-numbered BASIC game listing. In a raw string, a dollar sign before an identifier
         * would start a template, so ${'$'} inserts a literal one. A bare I$ followed by = or a
         * line end needs no escape. The string opens with a newline and ends on an indented blank
         * line, so its first and last drawn rows are empty.
         */
        var code2 = """
10 CLS:KEY OFF:SCREEN 1
15 SC=0
20 LOCATE 7,16:PRINT "AIRPLANE"
30 I$=INKEY$
40 IF I$=" " THEN 70 ELSE 30
70 HT=4
100 CLS
101 FOR N=1 TO 40
102 LOCATE 23,N:PRINT "-"
103 NEXT N
105 FOR N=1 TO 40
110 HTT=INT(RND*HT)+1
120 FOR M=21 TO 21-HTT STEP -1
130 LOCATE M,N:PRINT "I"
140 NEXT M
150 NEXT N
190 X=1:Y=3
200 '
210 LOCATE Y,X:PRINT "_"
215 IF SC>HS THEN HS=SC
220 LOCATE 1,1:PRINT "SCORE:";SC;"HS:";HS
250 IF Y=22 THEN 3000
255 FOR N=1 TO 20
260 I${'$'}=INKEY${'$'}
270 IF I${'$'}=" " AND LAR=0 THEN 280
275 NEXT N
276 GOTO 300
280 LAR=1:Z=X:W=Y
290 GOTO 310
300 '
310 IF LAR=1 THEN 400 ELSE 500
400 '
405 W=W+1
421 IF W=21 THEN LAR=0
422 TE=SCREEN(W,Z)
423 IF TE=73 THEN 433
425 LOCATE W,Z:PRINT "."
426 FOR M=1 TO 50:NEXT M
427 GOTO 500
433 LOCATE W,Z:PRINT " "
435 SC=SC+1
440 PLAY "<<<A"
445 PLAY ">>>"
450 LAR=0
500 LOCATE Y,X:PRINT " "
501 IF LAR=1 THEN 502 ELSE 505
502 LOCATE W,Z:PRINT " "
505 IF X=1 THEN GS=1
510 IF X=40 THEN GS=-1
515 X=X+GS
520 IF X=40 OR X=1 THEN Y=Y+1
525 TE=SCREEN(Y,X)
526 IF TE=73 THEN 2000
530 LOCATE Y,X:PRINT " "
600 GOTO 200
2000 LOCATE 7,17:PRINT "PERDU"
2010 I${'$'}=INKEY${'$'}
2020 IF I${'$'}="A" THEN RUN"MENU"
2030 IF I${'$'}="C" THEN 10
2040 GOTO 2010
3000 LOCATE 7,17:PRINT "GAGNE"
3010 HT=HT+1
3020 GOTO 100
        """

        /**
         * BASIC listing that reads a length and two angles and traces a parametric cosine and sine
         * curve with PSET and LINE. Like code2, it keeps its leading newline and trailing
         * indentation.
         */
        var code3 = """
10 CLS:KEY OFF:SCREEN 1
105 INPUT"LONGUEUR";A:IF A=0 THEN RUN"MENU"
106 INPUT"ANGLE";B
107 INPUT"ANGLE";C
108 AA=B/C
109 IF B>C THEN BB=AA ELSE BB=1/AA
110 FOR N=1 TO 8 STEP .02
120 X=COS(N)*A
130 Y=SIN(N)*A*(1/AA)
135 IF N=1 THEN PSET (X+150,Y+100)
140 LINE-(X+150,Y+100)
145 PSET (X+150,Y+100)
150 NEXT N
160 FOR J=J TO 2000:NEXT J
170 GOTO 10
        """

        /**
         * BASIC wireframe viewer: it reads five 3D points and eight edges from DATA lines and
         * projects them with keyboard-controlled angles and distance.
         */
        var code4 = """
10 KEY OFF
15 PI=ATN(1)*4
20 NOPOINT=4
30 NOLINE=7
40 DIM XE(NOPOINT),YE(NOPOINT),ZE(NOPOINT)
50 DIM I1(NOLINE),I2(NOLINE)
60 DATA 10,10,0,-10,10,0,-10,-10,0,10,-10,0,0,0,9
70 FOR I=0 TO NOPOINT
80 READ XE(I),YE(I),ZE(I)
90 NEXT I
100 DATA 0,1,1,2,2,3,3,0,3,4,2,4,1,4,0,4
110 FOR I=0 TO NOLINE
120 READ I1(I),I2(I)
130 NEXT I
140 SCREEN 2
150 CENTREX=320
160 CENTREY=100
170 D=500:X=100:Y=10:Z=200:INCR=5
175 GOTO 280
180 T${'$'}=INKEY${'$'}
190 IF T${'$'}="" THEN 180
200 IF T${'$'}="4" THEN X=X+INCR
210 IF T${'$'}="6" THEN X=X-INCR
220 IF T${'$'}="2" THEN Y=Y+INCR
230 IF T${'$'}="8" THEN Y=Y-INCR
240 IF T${'$'}="-" THEN Z=Z-INCR
250 IF T${'$'}="+" THEN Z=Z+INCR
260 IF T${'$'}="F" OR T${'$'}="f" THEN INCR=INCR+1
270 IF T${'$'}="S" OR T${'$'}="s" THEN INCR=INCR-1
275 IF KEY${'$'}=CHR${'$'}(27) THEN END
276 IF INCR<1 THEN INCR=1
280 THETA=X
290 PHI=Y
300 RHO=Z
310 GOSUB 1000
320 CLS
330 GOSUB 2000
340 GOTO 180
1000 'ROTATION 
1010 ST=SIN(THETA*PI/180)
1020 SP=SIN(PHI*PI/180)
1030 TC=COS(THETA*PI/180)
1040 CP=COS(PHI*PI/180)
1050 CS=TC*SP
1060 SS=ST*SP
1070 ZZ=TC*CP
1080 SC=ST*CP
1090 RETURN
2000 'DISPLAY OBJECT
2010 FOR J=0 TO NOLINE
2020 XC=XE(I1(J)):YC=YE(I1(J)):ZC=ZE(I1(J))
2030 GOSUB 3000:X1=XP:Y1=YP
2040 XC=XE(I2(J)):YC=YE(I2(J)):ZC=ZE(I2(J))
2050 GOSUB 3000:X2=XP:Y2=YP
2060 LINE(X1,Y1)-(X2,Y2),1
2070 NEXT J
2080 RETURN
3000 'CONVERSION 2D > 3D
3010 XO=-XC*ST+YC*TC
3020 YO=-XC*CS+YC*SS+ZC*CP
3030 ZO=-XC*ZZ-YC*SC-ZC*SP+RHO
3040 XP=CENTREX+(D*XO)/ZO
3050 YP=CENTREY-(D*YO)/ZO
3060 RETURN   
        """

        /**
         * Pascal program for a column-dropping game on a 7 by 6 grid. It tracks per-column heights
         * and open columns and picks moves from weighted sums.
         */
        var code5 = """
PROGRAM P4;
USES Vga4,crt;

CONST XSize=7;YSize=6;
      PNum=20;

TYPE Mind=array[1..XSize,1..XSize,1..YSize] of shortint;

     Player=RECORD
              m:mind;
              age:word;
            END;

     Field=RECORD
             i,j:byte;
             c:array[1..XSize,1..YSize] of shortint;
             height:array[1..XSize] of byte;
             room:array[1..XSize] of boolean;
           END;

VAR OnScreen:boolean;
    Area:Field;
    key:char;

PROCEDURE InitField(var f:field;i,j:byte);
var x,y:integer;
BEGIN
  for x:=1 to XSize do
  begin
    f.height[x]:=0;
    f.room[x]::=true;
    for y:=1 to YSize do f.c[x,y]:=0;
  end;
  f.i:=i;f.j:=j;
END;

PROCEDURE Play(x:byte;p:shortint;var f:Field);
var y:byte;
BEGIN
  inc(f.height[x]);
  y:=f.height[x];
  if y=YSize then f.room[x]:=false;
  f.c[x,y]:=p;
  if OnScreen then TWriteText(f.i+x-1,f.j-y+1,chr(7),p+11,0);
END;

PROCEDURE RunPlayer(var p:Player;n:shortint;var f:field);
var x,y,z:byte;
    t:array[1..XSize] of integer;
BEGIN
  for z:=1 to XSize do t[z]:=0;
  for x:=1 to XSize do
    for y:=1 to f.height[x] do
      if f.c[x,y]=1 then for z:=1 to XSize do t[z]:=t[z]+p.mind[z,x,y]
                    else for z:=1 to XSize do t[z]:=t[z]-p.mind[z,x,y];
  z:=1;
  for x:=1 to XSize do if (f.room[x]) and (t[z]<=t[x]) then z:=x;
  Play(z,n,f);
END;

BEGIN
  InitVga4;
  OnScreen:=true;
  key:=readkey;
  InitField(area,1,8);
  repeat
    while (ord(key)<49) or (ord(key)>48+XSize) do key:=readkey;
    Play(ord(key)-48,1,area);
    key:=readkey;
  until ord(key)=13;
END.
"""

        /**
         * Pascal Mandelbrot renderer that iterates z squared plus c per pixel and zooms to a
         * rectangle picked with the mouse. Here ${'$'}13 puts the literal text $13 into the
         * listing.
         */
        var code6 = """
PROGRAM MANDELBROT_SET;
uses vga,crt,mouse;

type complex=array[0..1] of real;
const Xres=320;
      Yres=200;

var x,y,Vx,Vy,Cx,Cy,Dx,Dy,Pm,Qm,Pmin,Pmax,Qmin,Qmax:real;
    M,r,rm,p,q,a,b:real;
    k,kmax:word;
    c,z:complex;
    color:byte;



FUNCTION TrueX(a:real):integer;
BEGIN
  TrueX:=trunc(Cx*(a-Pmin));
END;

FUNCTION TrueY(a:real):integer;
BEGIN
  Truey:=trunc(Cy*(a-Qmin));
END;

PROCEDURE Waitkey(key:char);
var c:char;
begin
  repeat
     c:=readkey;
  until (c=key) or (key=chr(0));
end;

BEGIN


  Pmin:=-2.25;Qmin:=-1.5;
  Pmax:=0.75;Qmax:=1.5;
  m:=6;rm:=sqrt(m);
  kmax:=255;

 REPEAT
  Vx:=Pmax-Pmin;
  Vy:=Qmax-Qmin;

  Dx:=Vx/(Xres-1);
  Dy:=Vy/(Yres-1);

  Cx:=Xres/vx;
  Cy:=Yres/vy;

  graphmode(${'$'}13);

  defpalettepart(1,63,20,20,30,30,30,63);
  defpalettepart(63,127,30,30,63,20,63,40);
  defpalettepart(127,191,20,63,40,10,63,63);
  defpalettepart(191,255,10,63,63,63,20,63);
  putrgb(0,0,0,0);

  IF (0>=Qmax) or (0<=Qmin) THEN
  BEGIN
    p:=Pmin;

    repeat
      q:=Qmin;

      repeat
        k:=1;
        z[0]:=p;
        z[1]:=q;
        repeat
          inc(k);
          a:=2*z[0];
          z[0]:=sqr(z[0])-sqr(z[1])+p;
          z[1]:=a*z[1]+q;
          r:=sqr(z[0])+sqr(z[1]);
        until (r>m) or (k=Kmax);
        if k=Kmax then point(trueX(p),trueY(q),0)
               else point(trueX(p),trueY(q),k);

        q:=q+dy;
      until q>=Qmax;

      p:=p+dx;
    until p>=Pmax;
  END

  ELSE

  BEGIN
   if abs(qmin) >= abs(qmax) then
   BEGIN
    p:=Pmin;

    repeat
      q:=Qmin;

      repeat
        k:=1;
        z[0]:=p;
        z[1]:=q;
        repeat
          inc(k);
          a:=2*z[0];
          z[0]:=sqr(z[0])-sqr(z[1])+p;
          z[1]:=a*z[1]+q;
        until ((abs(z[0])>rm) or (abs(z[1])>rm)) or (k=Kmax);
        if k=Kmax then color:=0 else color:=k;
        point(trueX(p),trueY(q),color);
        if -q<=qmax then point(trueX(p),trueY(-q),color);

        q:=q+dy;
      until q>=0;

      p:=p+dx;
    until p>=Pmax;
   END

   ELSE

   BEGIN
    p:=Pmin;

    repeat
      q:=0;

      repeat
        k:=1;
        z[0]:=p;
        z[1]:=q;
        repeat
          inc(k);
          a:=2*z[0];
          z[0]:=sqr(z[0])-sqr(z[1])+p;
          z[1]:=a*z[1]+q;
        until ((abs(z[0])>rm) or (abs(z[1])>rm)) or (k=Kmax);
        if k=Kmax then color:=0 else color:=k;
        point(trueX(p),trueY(q),color);
        if -q>=qmin then point(trueX(p),trueY(-q),color);

        q:=q+dy;
      until q>=Qmax;

      p:=p+dx;
    until p>=Pmax;
   END;
  END;

  initmouse;
  showmouse;
  repeat until mousebutton=1;
  Pm:=Pmin;
  Qm:=Qmin;
  Pmin:=(xmouse div 2)/xres*vx+Pm;
  Qmin:=ymouse*vy/yres+Qm;
  repeat until mousebutton=0;
  repeat until mousebutton=1;
  Pmax:=(xmouse div 2)/xres*vx+Pm;
  Qmax:=ymouse*vy/yres+Qm;
  hidemouse;
 UNTIL keypressed;
END.
"""

        /**
         * C functions of an expression evaluator over cell values. Each one evaluates a
         * sub-expression, checks its type tag and sets an exception code when the tag does not
         * match.
         */
        var code7 = """
cell* EvalAdress(char* expression) {
	char* e=Copy(expression,1,Length(expression));
	destroyCell(Eval(e));
	free(e);
	return createNumber(membox);
}

cell* EvalDirect(char* expression) {
	cell* c;
	cell* cr=Eval(expression+1);
	if (CellType(cr)=='s') c=Eval((char*)(cr->value));
	else {exception=50;c=&Void;}
	destroyCell(cr);
	return c;
}

cell* EvalRepeat(char* expression) {
	cell* c=NULL;
	cell* cr;
	cr=Eval(expression+1);
	do {
		if (c!=NULL) destroyCell(c);
		if (CellType(cr)=='s') c=Eval((char*)(cr->value));
		else {exception=50;c=&Void;}
	} while ((CellType(c)=='n') && (*((long int*)c->value)==0));
	destroyCell(cr);
	return c;
}

cell* EvalStatement(char* expression) {
	char* num;
	cell* c;
	cell* cr=Eval(expression+1);
	if (CellType(cr)=='n') {
		num=Convert(*((long int*)(cr->value)));
		c=createStatement(num);
	}
	else {exception=60;c=&Void;}
	destroyCell(cr);
	return c;
}

cell* EvalNeg(char* expression) {
	char* e=Copy(expression,1,Length(expression));
	cell* c=Eval(e);
	long int* vptr;
	free(e);
	if (CellType(c)=='n') {
		vptr=malloc(sizeof(long int));
		*vptr=-*((long int*)(c->value));
		c->value=vptr;
	}
	else {exception=60;c=&Void;}
	return c;
}

cell* EvalNot(char* expression) {
	cell* cr=Eval(expression+1);
	cell* c;
	if ((CellType(cr)=='n') && (*((long int*)(cr->value))==0)) c=createNumber(1);
	else c=createNumber(0);
	destroyCell(cr);
	return c;
}
"""

        /**
         * C++ fragments of an evolutionary simulation: a mutation of a signed byte clamped to the
         * range -128 to 127, fitness averaged over several tests, and rank-based selection of
         * survivors.
         */
        var code8 = """
char mutate(char a, int d, int *e) {
	int la = a;
	la += random()%d - d/2;
	if (la<-128) la = -128;
	if (la>127) la = 127;
	if (e) *e = abs(la-a);
	return (char)la;
}

Mutating_Bed::Mutating_Bed(real A, real S) : amp(A), sca(S) {}

real Mutating_Bed::amplitude() { return amp; }

real Mutating_Bed::scattering() { return sca; }

Gene *Mutating_Gene::sex(Genes l, Bed *b) {
	if (!l.number()) {
		return mutation(b);
	} else return 0;
}

MFS_Entity::MFS_Entity(Entity *e, real g, int r)
	: E(e), Grade(g), Rank(r) {}

int MFS_Entity::operator>(MFS_Entity a) {
	return Grade > a.Grade;
}

int MFS_Entity::operator<(MFS_Entity a) {
	return Grade  < a.Grade;
}

real MFS_Environment::test(Entity *E) {
	real sum = 0;
	Bubble *problem;
   Thought *guess;
	for(int i=0; i<numOfEvals; i++) {
		problem = random_problem();
		guess = E->think(problem);
		sum+=evaluate(problem, guess);
      delete(guess);
		delete(problem);
	}
	return sum/numOfEvals;
}

void MFS_Environment::select() {
	list<MFS_Entity *> l;
   l = bubble_sort(pop); //best at end of list
	for(int i=l.length(); l>0; i--, l++) {
		l.head()->Rank = i;
//DEBUGA("top entity :");
//DEBUGA(l.head()->Grade);
//DEBUGA(l.head()->Rank,1);
	}
   while (pop.head()->Rank>numToKeep) {
   	pop.head()->E->kill();
      delete(pop.head()->E);
      delete(pop.head());
   	pop.del();
   }
}

void MFS_Environment::runStep() {
//DEBUGA("New Generation",1);
	generation++;
	list<MFS_Entity *> l;
	for(l=pop; l>0; l++) {
	l.head()->Grade = test(l.head()->E);
//DEBUGA("testing entity (old rank and new result)");
//DEBUGA(l.head()->Rank);
//DEBUGA(l.head()->Grade,1);
	}
	select();	// pop now only contains the best entities, which are allowed to reproduce
   int i;
	for(l=pop, i=0; i<numToKeep; i++, l++) buildChildren(*l.head());
}
"""

        /**
         * C++ colour classes at byte, short and float precision, with component-wise operators,
         * clamping conversions and a linear colour filter. At model_scale 1 on a 1000 px image,
         * only about 14 of its lines land inside the picture; the rest are drawn below the bottom
         * edge.
         */
        var code9 = """
RGBlo::RGBlo(unsigned char R, unsigned char G, unsigned char B)
	: r(R), g(G), b(B) {}

RGBlo RGBlo::operator+(RGBlo c) {
   return RGBlo(r+c.r, g+c.g, b+c.b);
}

int RGBlo::operator==(RGBlo c) {
   return (r==c.r) && (g==c.g) && (b==c.b);
}

int RGBlo::operator<<(RGBlo c) {
   return (r<c.r) && (g<c.g) && (b<c.b);
}

int RGBlo::operator>>(RGBlo c) {
   return (r>c.r) && (g>c.g) && (b>c.b);
}

int RGBlo::operator<(RGBlo c) {
   return (r<c.r) || (g<c.g) || (b<c.b);
}

int RGBlo::operator>(RGBlo c) {
   return (r>c.r) || (g>c.g) || (b>c.b);
}

int RGBlo::operator<=(RGBlo c) {
   return (r<=c.r) || (g<=c.g) || (b<=c.b);
}

int RGBlo::operator>=(RGBlo c) {
   return (r>=c.r) || (g>=c.g) || (b>=c.b);
}

RGBlo::operator RGBmed() {
 	return RGBmed(r, g, b);
}

RGBlo::operator RGB() {
 	return RGB(((float)r)/255, ((float)g)/255, ((float)b)/255);
}



RGBmed::RGBmed(short int R, short int G, short int B)
	: r(R), g(G), b(B) {}

RGBmed RGBmed::operator+(RGBmed c) {
   return RGBmed(r+c.r, g+c.g, b+c.b);
}

int RGBmed::operator==(RGBmed c) {
   return (r==c.r) && (g==c.g) && (b==c.b);
}

int RGBmed::operator<<(RGBmed c) {
   return (r<c.r) && (g<c.g) && (b<c.b);
}

int RGBmed::operator>>(RGBmed c) {
   return (r>c.r) && (g>c.g) && (b>c.b);
}

int RGBmed::operator<(RGBmed c) {
   return (r<c.r) || (g<c.g) || (b<c.b);
}

int RGBmed::operator>(RGBmed c) {
   return (r>c.r) || (g>c.g) || (b>c.b);
}

int RGBmed::operator<=(RGBmed c) {
   return (r<=c.r) || (g<=c.g) || (b<=c.b);
}

int RGBmed::operator>=(RGBmed c) {
   return (r>=c.r) || (g>=c.g) || (b>=c.b);
}

RGBmed::operator RGBlo() {
   unsigned char rr, gg, bb;
   if (r>255) rr = 255; else rr = r;
   if (g>255) gg = 255; else gg = g;
   if (b>255) bb = 255; else bb = b;
	return RGBlo(rr, gg, bb);
}

RGBmed::operator RGB() {
 	return RGB(((float)r)/255, ((float)g)/255, ((float)b)/255);
}


RGB::RGB(float R, float G, float B)
	: r(R), g(G), b(B) {}

RGB RGB::operator+(RGB c) {
   return RGB(r+c.r, g+c.g, b+c.b);
}

RGB RGB::operator-(RGB c) {
   return RGB(r-c.r, g-c.g, b-c.b);
}

RGB RGB::operator*(RGB c) {
   return RGB(r*c.r, g*c.g, b*c.b);
}

RGB RGB::operator*(float k) {
   return RGB(r*k, g*k, b*k);
}

RGB operator*(float k, RGB c) {
 	return RGB(c.r*k, c.g*k, c.b*k);
}

RGB operator*(RGB c, float k) {
 	return RGB(c.r*k, c.g*k, c.b*k);
}

int RGB::operator==(RGB c) {
   return (r==c.r) && (g==c.g) && (b==c.b);
}

int RGB::operator<<(RGB c) {
   return (r<c.r) && (g<c.g) && (b<c.b);
}

int RGB::operator>>(RGB c) {
   return (r>c.r) && (g>c.g) && (b>c.b);
}

int RGB::operator<(RGB c) {
   return (r<c.r) || (g<c.g) || (b<c.b);
}

int RGB::operator>(RGB c) {
   return (r>c.r) || (g>c.g) || (b>c.b);
}

int RGB::operator<=(RGB c) {
   return (r<=c.r) || (g<=c.g) || (b<=c.b);
}

int RGB::operator>=(RGB c) {
   return (r>=c.r) || (g>=c.g) || (b>=c.b);
}

RGB::operator RGBmed() {
 	return RGBmed((short int)(255*r), (short int)(255*g), (short int)(255*b));
}

RGB::operator RGBlo() {
	unsigned char rr, gg, bb;
   rr = (unsigned char)(MID(0,255*r,255));
   gg = (unsigned char)(MID(0,255*g,255));
   bb = (unsigned char)(MID(0,255*b,255));
 	return RGBlo(rr, gg, bb);
}


RGBfilter::RGBfilter(RGB r, RGB g, RGB b, RGB t)
	: R(r), G(g), B(b), T(t) {}

RGB RGBfilter::operator*(RGB c) {
 	return RGB(
 		R.r*c.r + R.g*c.g + R.b*c.b + T.r,
      G.r*c.r + G.g*c.g + G.b*c.b + T.g,
      B.r*c.r + B.g*c.g + B.b*c.b + T.b);
}
"""

        /**
         * C++ console disc-flipping game on an 8x8 board, where a symmetric positional weight
         * table drives move choice. It is the longest listing in codes, so even at create's 0.2
         * scale, about 71 lines per 1000 px of height, most of it falls below the bottom edge.
         */
        var code10 = """
#include <stdio.h>
#include <math.h>

#define blank 0
#define black 1
#define white -black
#define out 10

class pos {
   public:
      int x,y;

      pos(int nx,int ny) {x=nx;y=ny;}
      pos(double nx,double ny) {x=(int)nx;y=(int)ny;}
      void set(int nx,int ny) {x=nx;y=ny;}
      void add(pos p) {x+=p.x;y+=p.y;}
      int inside() {return (((x>=0) && (x<=7)) && ((y>=0) && (y<=7)));}
};

pos* d[8];

pos operator +(pos a,pos b) {
    return pos(a.x+b.x,a.y+b.y);
}

class board {
   public:
     int data[8][8];
     int number,number_black,number_white;

     board();
     void draw();
     int what(pos p);
     int swap(pos p);
     int valid(pos p,int color);
     int play(pos p,int color);
     int done (int color);
     ~board() {}
};

board::board () {
     for (int i=0;i<8;i++) for (int j=0;j<8;data[i][j]=blank,j++);
     data[3][3]=data[4][4]=black;
     data[3][4]=data[4][3]=white;
     number=4;number_black=2;number_white=2;
}

void board::draw () {
     printf("*--------*\r\n");
     for (int j=0;j<8;j++) {
         printf("|");
         for (int i=0;i<8;i++) {
             if (data[i][j]==blank) printf(" ");
             else if (data[i][j]==black) printf("#");
             else if (data[i][j]==white) printf("O");
             else printf("@");
         }
         printf("|\r\n");
     }
     printf("*--------*\r\n");
}

board::what (pos p) {
     if (p.inside()) return data[p.x][p.y];
     else return out;
}

board::swap (pos p) {
     if (p.inside()) { data[p.x][p.y]=-data[p.x][p.y];return 1; }
     else return 0;
}


board::valid (pos p,int color) {
     pos q=p;
     pos dir(0,0);
     int v=0;  // booleen de validite
     for (int i=0;i<8;i++) {
         dir=*d[i];
         q=p+dir;
         if ((what(q)==-color) && (what(p)==blank)) {
            q=q+dir;
            while (what(q)==-color) q=q+dir;
            v=(v || (what(q)==color));
         }
     }
     return v;
}

board::play (pos p,int color) {
     pos q=p;
     pos dir(0,0);
     int w=0,v;  // booleens de validite
     for (int i=0;i<8;i++) {
         v=0; // position a priori invalide
         dir=*d[i];
         q=p+dir;
         if ((what(p)==blank) && (what(q)==-color)) {
            q=q+dir;
            while (what(q)==-color) q=q+dir;
            v=(what(q)==color);
         }
         w=(w || v);
         if (v) {
            q=p+dir;
            while (what(q)==-color) {swap(q);q=q+dir;}
         }
       }
     if (w) {data[p.x][p.y]=color;number++;}
     number_black=number_white=0;
     for (i=0;i<8;i++) for (int j=0;j<8;j++) {
         if (data[i][j]==black) number_black++;
         if (data[i][j]==white) number_white++;
     }
     return w;
}

board::done (int color) {
     int v=1;
     for (int i=0;i<8;i++) for (int j=0;j<8;j++) v=(v && !valid(pos(i,j),color));
     return v;
}

//***************************************************************************
typedef int evalf[8][8];
evalf e;

void def_e () {
     int i,j;

     e[0][0]=100;
     e[0][1]=5;
     e[1][1]=2;
     e[0][2]=50;
     e[0][3]=7;
     e[1][2]=10;
     e[1][3]=30;
     e[2][2]=40;
     e[2][3]=35;

     for (i=1;i<=3;i++) for (j=0;j<=3;j++) if (i>j) e[i][j]=e[j][i];
     for (i=4;i<=7;i++) for (j=0;j<=3;j++) e[i][j]=e[7-i][j];
     for (i=0;i<=7;i++) for (j=4;j<=7;j++) e[i][j]=e[i][7-j];
}

pos eval_pos(board b,int color) {
     int ev,max=0;
     pos p(0,0),best(-1,-1);
     for (int i=0;i<8;i++) for (int j=0;j<8;j++) {
         p=pos(i,j);
         if ((b.valid(p,color)) && ((ev=e[i][j])>max)) {
            best=p;
            max=ev;
         }
     }
     return best;
}

int eval_board(board b,int color) {
     int tot=0;
     for (int i=0;i<8;i++) for (int j=0;j<8;j++)
         if (b.what(pos(i,j))==color) tot+=e[i][j];
     return tot;
}

//***************************************************************************
void main () {
     d[0]=new pos(1,0);
     d[1]=new pos(1,1);
     d[2]=new pos(0,1);
     d[3]=new pos(-1,1);
     d[4]=new pos(-1,0);
     d[5]=new pos(-1,-1);
     d[6]=new pos(0,-1);
     d[7]=new pos(1,-1);
     board b;
     int col=white,x,y;
     char num[100];
     pos best(-1,-1);
     def_e();

     while ((!b.done(black)) || (!b.done(white))) {
        b.draw();
        best=eval_pos(b,col);
        printf("black : %i --- white : %i\r\n",b.number_black,b.number_white);
        printf("Best pos is x=%i y=%i\r\n",best.x,best.y);
        if (col==black) {
           printf("black plays ...\r\n");
           printf("Position evaled to %i\r\n",eval_board(b,black));
        }
        else {
           printf("white plays ...\r\n");
           printf("Position evaled to %i\r\n",eval_board(b,white));
        }
//        printf("x : ");gets(num);sscanf(num,"%d",&x);
//        printf("y : ");gets(num);sscanf(num,"%d",&y);
        b.play(best,col);gets(num);
        col=-col;
     }
     printf("black : %i --- white : %i\r\n",b.number_black,b.number_white);
     b.draw();
     gets(num);
}
"""



        /**
         * A listing's position in this array is the mode value that eval uses, so order matters:
         * mode 0 draws code0 and mode 10 draws code10. The array is declared after the listings
         * because companion initializers run top to bottom. It holds the strings present at
         * initialization, so a later assignment to a codeN var does not change what eval draws.
         */
        var codes = arrayOf(
            code0,
            code1,
            code2,
            code3,
            code4,
            code5,
            code6,
            code7,
            code8,
            code9,
            code10
        )

        /**
         * Builds a Code filter that draws listing index in colour color, at the image's top-left
         * corner with no rotation and scale 0.2. index is wrapped by the same modulo as in eval,
         * so 11 selects code0.
         */
        fun create(source: Filter, index: Int, color: Int): Filter {
            val f = Code()
            f.setArg("source", source)
            // Stored as given; eval reduces it modulo the number of listings.
            f.setArg("mode", index)
            f.setArg("blur", 15.0f)
            f.setArg("color1", color)
            // Zero offsets keep the text origin at the top-left corner of the image.
            f.setArg("model_x", 0.0f)
            f.setArg("model_y", 0.0f)
            f.setArg("model_scale", 0.2f)
            // Zero angle keeps the lines horizontal.
            f.setArg("model_angle", 0.0f)
            return f
        }
    }
}
