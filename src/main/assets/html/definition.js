// The definition page's replace(id, html): shows the meaning and makes each word tappable.
function tap(){if(window.JSInterface)JSInterface.showMeaningWhenSpanClicked(this.textContent);}
function replace(id,html){
 var c=document.getElementById(id),a=[],n,w;
 c.innerHTML=html;
 w=document.createTreeWalker(c,NodeFilter.SHOW_TEXT,null,false);
 while((n=w.nextNode()))a.push(n);
 a.forEach(function(t){
  var s=t.nodeValue,r=/[A-Za-z][A-Za-z'-]*/g,m,l=0,f=document.createDocumentFragment(),e;
  while((m=r.exec(s))){
   f.appendChild(document.createTextNode(s.slice(l,m.index)));
   e=document.createElement('span');e.className='w';e.textContent=m[0];e.onclick=tap;
   f.appendChild(e);l=r.lastIndex;
  }
  if(!l)return;
  f.appendChild(document.createTextNode(s.slice(l)));
  t.parentNode.replaceChild(f,t);
 });
}
